package games.my.mrgs.authentication.amazon;

import games.my.mrgs.MRGSModuleParams;

/**
 * Given at init, enables the Amazon module.
 */
public final class MRGSAmazonAuthParams extends MRGSModuleParams {

    private MRGSAmazonAuthParams() {}

    public static MRGSAmazonAuthParams init() {
        return new MRGSAmazonAuthParams();
    }

    @Override
    public String toString() {
        return "MRGSAmazonAuthParams{ enabled }";
    }
}
