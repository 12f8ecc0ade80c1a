/*
 * Three risk levels, each with a short key, translated text and a hex display color; the key also
 * selects a background icon.
 */
package kd.tmc.fcs.common.enums;

import kd.bos.url.UrlService;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum RiskLevelEnum {

    LOW_RISK("dfx", new MultiLangEnumBridge("低风险", "RiskLevel_0", "tmc-fcs-common"), "#276FF5"),
    MEDIUM_RISK("zfx", new MultiLangEnumBridge("中风险", "RiskLevel_1", "tmc-fcs-common"), "#FF991C"),
    HIGH_RISK("gfx",new MultiLangEnumBridge("高风险", "RiskLevel_2", "tmc-fcs-common"), "#FB2323");


    private final String key;
    private final MultiLangEnumBridge bridge;
    private final String color;

    RiskLevelEnum(String key, MultiLangEnumBridge bridge, String color) {
        this.key = key;
        this.bridge = bridge;
        this.color = color;
    }

    /**
     * For example, HIGH_RISK's key "gfx" gives "/icons/pc/other/cwy_gfx.png", and
     * getBackgroundImgUrl passes this path to UrlService to get the full image address.
     */
    public String getBackgroundImgKey() {
        return "/icons/pc/other/cwy_" + key + ".png";
    }

    public String getBackgroundImgUrl() {
        return UrlService.getImageFullUrl(getBackgroundImgKey());
    }

    public String getText() {
        return bridge.loadKDString();

    }

    public String getColor(){
        return color;
    }
}
