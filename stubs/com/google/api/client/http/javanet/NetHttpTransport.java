// Stand-in for the Drive client's HTTP transport for newer Android versions (com.google.api.client.http.javanet.
// NetHttpTransport). It is a stand-in, not the real library: the local Drive stand-in sends nothing over a network.
package com.google.api.client.http.javanet;

public class NetHttpTransport extends com.google.api.client.http.HttpTransport {
}
