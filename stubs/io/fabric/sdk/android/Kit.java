// Stand-in for the Fabric SDK, which is not served here: the base type of the kits Fabric.with takes.
package io.fabric.sdk.android;

/**
 * No members here, whereas the real Kit declares abstract getVersion, getIdentifier and
 * doInBackground.
 */
public abstract class Kit {
}
