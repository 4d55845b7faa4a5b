/*
 * A deprecated final subclass of AdBase that adds no members.
 */
package app.mediation;

import app.ads.AdBase;

@Deprecated
public final class LegacyNativeAdStub extends AdBase {

}
