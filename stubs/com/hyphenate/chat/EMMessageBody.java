// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/**
 * Content of an EMMessage.
 */
public abstract class EMMessageBody {
}
