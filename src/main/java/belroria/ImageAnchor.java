package belroria;

/** Anchors the class loader that finds the project's images (SbUtilities.setImageClassLoader). */
public class ImageAnchor {
}
