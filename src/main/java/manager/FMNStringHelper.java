package manager;

public class FMNStringHelper {

	/**
	 * The part after the last '/', or the whole string when there is none: "/contents" gives
	 * "contents", "cq1/detailContents" gives "detailContents".
	 */
	public static String lastPathComponent(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
