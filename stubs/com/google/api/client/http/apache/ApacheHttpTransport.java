// Stand-in for the Drive client's HTTP transport for old Android versions (com.google.api.client.http.apache.
// ApacheHttpTransport). It is a stand-in, not the real library: the local Drive stand-in sends nothing over a network.
package com.google.api.client.http.apache;

public class ApacheHttpTransport extends com.google.api.client.http.HttpTransport {
}
