// Stand-in for the chart library's chart view listener (org.achartengine.d.f as the app calls it): a stand-in
// written from the app's calls, not the library's code. The app's listener has no callbacks, so neither has this.
package org.achartengine.d;

public interface f {
}
