// Stand-in for the Drive client's HTTP transport for old Android versions (obfuscated com.google.a.a.b.a.c). It is a
// stand-in, not the real library: the local Drive stand-in sends nothing over a network.
package com.google.a.a.b.a;

public class c extends com.google.a.a.b.v {
}
