/*
 * Reads a view JSON file and an optional parse-config JSON file, lays the view out with
 * CustomizedViewParser without preview, and prints the result indented by two spaces.
 */
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

import com.adventnet.crm.customization.views.util.CustomizedViewParser;

/**
 * Lays out a view: java LayOutView.java view.json [parse-config.json]
 */
public class LayOutView {

	public static void main(String[] args) throws Exception {
		JSONObject view = new JSONObject(Files.readString(Path.of(args[0])));
		JSONObject config = args.length > 1 ? new JSONObject(Files.readString(Path.of(args[1]))) : null;
		System.out.println(new CustomizedViewParser().getCanvasJson(view, false, config).toString(2));
	}
}
