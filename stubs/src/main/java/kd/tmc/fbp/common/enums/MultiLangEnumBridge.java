package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Replacement for the treasury base module's localized enum text: the text, its resource key and its bundle.
 */
public class MultiLangEnumBridge {

    private final String text;
    private final String resKey;
    private final String bundle;

    public MultiLangEnumBridge(String text, String resKey, String bundle) {
        this.text = text;
        this.resKey = resKey;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resKey, bundle);
    }
}
