// Stand-in for the chart library's point styles (org.achartengine.a.k as the app calls it): a stand-in written from
// the app's calls, not the library's code.
package org.achartengine.a;

public enum k {
    CIRCLE
}
