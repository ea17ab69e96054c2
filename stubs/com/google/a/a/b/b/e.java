// Stand-in for the Drive client's HTTP transport for newer Android versions (obfuscated com.google.a.a.b.b.e). It is
// a stand-in, not the real library: the local Drive stand-in sends nothing over a network.
package com.google.a.a.b.b;

public class e extends com.google.a.a.b.v {
}
