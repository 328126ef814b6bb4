// Stand-in for JSR-184 (M3G), which no registry serves: a software renderer that reports its
// capabilities under the specification's property names.
package javax.microedition.m3g;

import java.util.Hashtable;

public class Graphics3D {
    private Graphics3D() {
    }

    public static Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put("supportAntialiasing", Boolean.FALSE);
        properties.put("supportTrueColor", Boolean.FALSE);
        properties.put("supportDithering", Boolean.FALSE);
        properties.put("supportMipmapping", Boolean.TRUE);
        properties.put("supportPerspectiveCorrection", Boolean.TRUE);
        properties.put("supportLocalCameraLighting", Boolean.FALSE);
        properties.put("maxLights", new Integer(8));
        properties.put("maxViewportWidth", new Integer(256));
        properties.put("maxViewportHeight", new Integer(256));
        properties.put("maxViewportDimension", new Integer(256));
        properties.put("maxTextureDimension", new Integer(256));
        properties.put("maxSpriteCropDimension", new Integer(256));
        properties.put("maxTransformsPerVertex", new Integer(2));
        properties.put("numTextureUnits", new Integer(1));
        return properties;
    }
}
