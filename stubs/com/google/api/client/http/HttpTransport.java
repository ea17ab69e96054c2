// Stand-in for the Drive client's HTTP transport type (com.google.api.client.http.HttpTransport, the type both
// transports share). It is a stand-in, not the real library: the local Drive stand-in sends nothing over a network, so
// a transport only marks the caller's choice.
package com.google.api.client.http;

public abstract class HttpTransport {
}
