// Stand-in for the Drive client's authorization exception (obfuscated com.google.a.a.a.a.a.b.a.d). It is a stand-in,
// not the real library: the local Drive stand-in throws it when a request runs for a credential with no account,
// and b() gives that credential, whose a() is the intent that lets the user pick one.
package com.google.a.a.a.a.a.b.a;

import java.io.IOException;

public class d extends IOException {

    private final a credential;

    public d(a credential) {
        super("No account chosen");
        this.credential = credential;
    }

    public a b() {
        return credential;
    }
}
