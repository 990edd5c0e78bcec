package unnamed;

/**
 * Engine parameter names of the 19 sound-effect values, in the order of the effect settings array
 * (JpSFXUserSettingWnd, MediaUtils.loadSfxPreset): the service sends value i under names[i]. The
 * slots that no settings screen fills (0 to 3, 11 and 15) carry the labels the preset files give
 * them ("SFX" and the index).
 */
public class EqParamNames {
    public static final String[] names = {
            "SFX0", "SFX1", "SFX2", "SFX3",
            "Wide_Flag", "Wide_Depth", "XBass_Flag", "XBass_Depth", "Reverb_Flag", "Reverb_Depth", "Reverb_Mode",
            "SFX11", "XBass_Mode", "AGC_Flag", "AGC_Gain", "SFX15", "Pitch_Flag", "Pitch_Mode", "XWide_Mode"
    };
}
