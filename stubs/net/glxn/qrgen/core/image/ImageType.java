// Stand-in for QRGen's net.glxn.qrgen.core.image.ImageType (QRGen is not served on Maven Central).
package net.glxn.qrgen.core.image;

public enum ImageType {
    PNG
}
