package unnamed;

/**
 * Engine parameter names of the ten AM3D values, in the order of the AM3D settings array
 * (JpAM3DSettingWnd, MediaUtils.loadAm3dSettings): the service sends value i under names[i].
 */
public class EffectParamNames {
    public static final String[] names = {
            "AM3D_Bass_Flag", "AM3D_Bass_Depth", "AM3D_Treble_Flag", "AM3D_Treble_Depth", "AM3D_Wide_Flag",
            "AM3D_Wide_Depth", "AM3D_Volume_Flag", "AM3D_Bass_Mode", "AM3D_Treble_Mode", "AM3D_Wide_Mode"
    };
}
