// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/**
 * SDK options. The app passes none (null) to EaseUI.init, so this stand-in holds no settings.
 */
public class EMOptions {
}
