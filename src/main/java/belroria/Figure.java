package belroria;

/** A figure shown beside a step unit: the path of its image, lowercased like the image files the loader copies. */
public class Figure {

	String _path;

	public Figure(String path) {
		// A null path throws NullPointerException here.
		_path = path.toLowerCase();
	}

	public String getPath() {
		return _path;
	}
}
