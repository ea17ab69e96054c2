// Stand-in for the Drive client's JSON factory (com.google.api.client.json.jackson2.JacksonFactory). It is a
// stand-in, not the real library: the local Drive stand-in keeps file details in properties files, so no JSON is
// read or written.
package com.google.api.client.json.jackson2;

public class JacksonFactory {
}
