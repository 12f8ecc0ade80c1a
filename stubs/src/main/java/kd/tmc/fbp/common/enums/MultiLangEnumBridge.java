package kd.tmc.fbp.common.enums;

/**
 * Replacement for the treasury base module's localized enum text, which is the platform's.
 */
public class MultiLangEnumBridge extends kd.bos.bundle.MultiLangEnumBridge {

    public MultiLangEnumBridge(String text, String resKey, String bundle) {
        super(text, resKey, bundle);
    }
}
