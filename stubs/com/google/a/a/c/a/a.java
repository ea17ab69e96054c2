// Stand-in for the Drive client's JSON factory (obfuscated com.google.a.a.c.a.a). It is a stand-in, not the real
// library: the local Drive stand-in keeps file details in properties files, so no JSON is read or written.
package com.google.a.a.c.a;

public class a {
}
