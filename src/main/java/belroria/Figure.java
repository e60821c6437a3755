package belroria;

/** A figure shown beside a step unit: the path of its image. */
public class Figure {

	String _path;

	public Figure(String path) {
		_path = path;
	}

	public String getPath() {
		return _path;
	}
}
