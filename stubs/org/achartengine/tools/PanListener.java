// Stand-in for the chart library's pan listener of the chart view (org.achartengine.tools.PanListener): a stand-in
// written from the app's calls, not the library's code. The app's listener has no callbacks, so neither has this.
package org.achartengine.tools;

public interface PanListener {
}
