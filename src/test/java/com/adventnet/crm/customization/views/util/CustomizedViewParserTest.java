/*
 * Tests CustomizedViewParser by building small view trees in JSON, running a parser call on them
 * and searching the output for the nodes to check. Every node is made by node, which puts the box
 * under ui.value.position and per-state styles under ui.value.style; the lookups find, byId and
 * parentOf walk the children arrays depth first. Several calls (reconstructOverlap,
 * rtlLTRConvertor, getCanvasJson on a component) change the input objects in place, so tests read
 * results both from the returned tree and from the nodes they built. Where two calls are combined,
 * the overlap or mirroring call runs first and the layout second.
 */
package com.adventnet.crm.customization.views.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CustomizedViewParserTest {

	/**
	 * JUnit 5 makes a new test instance per method by default, so each test gets its own parser
	 * and no state carries between tests.
	 */
	private final CustomizedViewParser parser = new CustomizedViewParser();

	/** A node with a position box, an empty default style and the given children. */
	private static JSONObject node(String type, float x, float y, float w, float h, JSONObject... kids) {
		// end_x is precomputed as x + w, so a 200-wide box at x 20 gets end_x 220; no end_y is
		// stored.
		JSONObject position = new JSONObject().put("start_x", x).put("start_y", y).put("width", w).put("height", h).put("end_x", x + w);
		// An empty default state is always present, so tests can put style keys into it and read
		// style(..., "default") back without null checks.
		JSONObject style = new JSONObject().put("default", new JSONObject());
		JSONObject value = new JSONObject().put("position", position).put("style", style);
		// The varargs children become the children array, which is empty rather than absent when
		// no kids are passed.
		return new JSONObject().put("type", type).put("ui", new JSONObject().put("value", value)).put("children", new JSONArray(kids));
	}

	private static JSONObject field(long id, float x, float y, float w, float h) {
		// componentid is the key hasId and byId search on; nodes built by node alone have none.
		return node("field", x, y, w, h).put("componentid", id);
	}

	private static JSONObject value(JSONObject node) {
		return node.getJSONObject("ui").getJSONObject("value");
	}

	private static JSONObject position(JSONObject node) {
		return value(node).getJSONObject("position");
	}

	private static JSONObject style(JSONObject node, String state) {
		return value(node).getJSONObject("style").getJSONObject(state);
	}

	/** The first node, depth first, that matches. */
	private static JSONObject find(JSONObject root, Predicate<JSONObject> match) {
		// Pre-order: a node is tested before any of its children, so a matching ancestor wins over
		// a matching descendant.
		if (match.test(root)) {
			return root;
		}
		// optJSONArray gives null for a node without children, which the loop condition treats as
		// having none.
		JSONArray kids = root.optJSONArray("children");
		for (int i = 0; kids != null && i < kids.length(); i++) {
			JSONObject found = find(kids.getJSONObject(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Predicate<JSONObject> hasId(long id) {
		// The -1 default means nodes without a componentid never match the non-negative ids these
		// tests use.
		return n -> n.optLong("componentid", -1) == id;
	}

	private static JSONObject byId(JSONObject root, long id) {
		return find(root, hasId(id));
	}

	/** The node whose children hold one that matches. */
	private static JSONObject parentOf(JSONObject root, Predicate<JSONObject> child) {
		// The predicate looks one level down only, so this returns the first node, in depth-first
		// order, that directly holds a match.
		return find(root, n -> {
			JSONArray kids = n.optJSONArray("children");
			for (int i = 0; kids != null && i < kids.length(); i++) {
				if (child.test(kids.getJSONObject(i))) {
					return true;
				}
			}
			return false;
		});
	}

	private static JSONObject parentOf(JSONObject root, long id) {
		return parentOf(root, hasId(id));
	}

	private static JSONObject gridComponent(JSONObject grid, JSONObject... kids) {
		// A 600 by 400 box themed Grid Layout; the grid settings go under
		// ui.value.property.grid.default.
		JSONObject component = node("component", 0, 0, 600, 400, kids).put("theme", "Grid Layout");
		value(component).put("property", new JSONObject().put("grid", new JSONObject().put("default", grid)));
		return component;
	}

	/** Lays out a Grid Layout component as a caller reaches it, and returns its default style. */
	private JSONObject layOutGrid(JSONObject component) throws Exception {
		// Grid Layout is marked skippable in the config; the component itself is still passed as
		// the root, and the grid CSS is then read from its default style.
		JSONObject config = new JSONObject().put("SKIPPABLE_COMPONENTS", new JSONObject().put("Grid Layout", true));
		return style(parser.getCanvasJson(component, false, config), "default");
	}

	// Job 1: laying out a view.

	@Test
	void laysOutAPageIntoRowAndColumnGroupsWithMarginsAndStretchedFields() throws Exception {
		// Field 11 spans x 20 to 220 and field 12 starts at 400 on the same line, so 11 has room
		// to grow right; field 13 sits below both.
		JSONObject first = field(11, 20, 20, 200, 40);
		// A percent width on the field's own default style is expected to move to its wrapper and
		// be removed from the field.
		style(first, "default").put("width", "50%");
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, first, field(12, 400, 20, 200, 40), field(13, 20, 100, 500, 60));

		JSONObject out = parser.getCanvasJson(view);

		assertEquals(1, out.getJSONArray("children").length());
		JSONObject row = out.getJSONArray("children").getJSONObject(0);
		assertEquals("dummyDiv", row.getString("type"));
		assertEquals("row", row.getString("div_type"));
		assertEquals("row", value(row).getString("class"));
		assertEquals(20, position(row).getInt("start_x"));
		// 2.5% is the row's 20px left offset over the 800px page; the top margin stays in px.
		assertEquals("2.5%", style(row, "default").getString("margin_left"));
		assertEquals("20px", style(row, "default").getString("margin_top"));
		JSONObject stretched = byId(out, 11);
		// 379 makes field 11 end at 399, one pixel before field 12 starts at 400, while
		// original_width keeps the authored 200.
		assertEquals(379, position(stretched).getInt("width"));
		assertEquals(200, position(stretched).getInt("original_width"));
		JSONObject wrapper = parentOf(out, 11);
		assertEquals("50%", style(wrapper, "default").getString("width"));
		assertFalse(style(stretched, "default").has("width"));
	}

	@Test
	void marginsUsePercentForWideGapsAndTheLastChildAndBottomGapsInColumns() throws Exception {
		// Buttons 1 and 3 stack at x 0 to 100, and button 2 sits alone at x 300 to 400, all in an
		// 800px page.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, node("button", 0, 20, 100, 40).put("componentid", 1),
				node("button", 300, 20, 100, 40).put("componentid", 2), node("button", 0, 100, 100, 40).put("componentid", 3));

		JSONObject out = parser.getCanvasJson(view);

		JSONArray groups = out.getJSONArray("children");
		assertEquals(2, groups.length());
		// 25% is the 200px gap from the left stack's edge at 100 to button 2 at 300, over 800; the
		// last group gets 50%, its 400px to the page edge.
		assertEquals("25%", style(groups.getJSONObject(0), "default").getString("margin_right"));
		assertEquals("50%", style(groups.getJSONObject(1), "default").getString("margin_right"));
		JSONObject upperColumn = find(groups.getJSONObject(0), n -> "column".equals(n.optString("div_type")));
		assertEquals(20, position(upperColumn).getInt("start_y"));
		JSONObject upperRow = upperColumn.getJSONArray("children").getJSONObject(0);
		// 40px is the gap between button 1's bottom at 60 and button 3's top at 100, kept as a
		// bottom margin inside the column.
		assertEquals("40px", style(upperRow, "default").getString("margin_bottom"));
	}

	@Test
	void componentPaddingComesFromTheChildrenAndTheRightPaddingIsCapped() throws Exception {
		// The button leaves 30px on the left, 10px on top and 10px on the right (500 minus 30 plus
		// 460).
		JSONObject component = node("component", 0, 0, 500, 300, node("button", 30, 10, 460, 50));
		style(component, "default").put("padding", "20px");

		parser.getCanvasJson(component);

		JSONObject padding = style(component, "default");
		// Left and right match the child's offsets of 30 and 10; the top comes out 0px although
		// the child sits 10px down, and the bottom keeps the 20px from the shorthand, which is
		// then removed.
		assertEquals("30px", padding.getString("padding_left"));
		assertEquals("0px", padding.getString("padding_top"));
		assertEquals("10px", padding.getString("padding_right"));
		assertEquals("20px", padding.getString("padding_bottom"));
		assertFalse(padding.has("padding"));
	}

	@Test
	void hiddenAndShownStatesActOnTheWrapperAndItsParent() throws Exception {
		JSONObject shown = field(1, 20, 20, 200, 40);
		// Field 1 is hidden on mobile and explicitly shown on tablet, each state with its own
		// _order.
		value(shown).getJSONObject("style").put("mobile", new JSONObject("{\"_order\":1,\"_hide_\":true}"))
				.put("tablet", new JSONObject("{\"_order\":2,\"_show_\":true}"));
		// $parentclass on the field is expected to become the class of the group that holds its
		// wrapper.
		value(shown).put("$parentclass", "holder");
		JSONObject hidden = field(2, 20, 100, 200, 40);
		style(hidden, "default").put("_hide_", true);

		JSONObject out = parser.getCanvasJson(node("pagecomponent", 0, 0, 800, 600, shown, hidden));

		JSONObject wrapper = parentOf(out, 1);
		JSONObject group = parentOf(out, n -> n == wrapper);
		// State flags land on the wrapper as display none or block, and _order is carried over.
		assertEquals("none", style(wrapper, "mobile").getString("display"));
		assertEquals(1, style(wrapper, "mobile").getInt("_order"));
		assertEquals("block", style(wrapper, "tablet").getString("display"));
		// The group collapses to 0% width and is marked for adjustment on mobile only, where its
		// field is hidden; tablet, where it is shown, gets no $width.
		assertEquals("0%", style(group, "mobile").getString("$width"));
		assertEquals("true", style(group, "mobile").getString("$adjust"));
		assertFalse(style(group, "tablet").has("$width"));
		assertEquals("holder", value(group).getString("class"));

		JSONObject hiddenWrapper = parentOf(out, 2);
		assertEquals("none", style(hiddenWrapper, "default").getString("display"));
		JSONObject hiddenGroup = parentOf(out, n -> n == hiddenWrapper);
		// A field hidden in the default state sends its group to the end through $order 999 in the
		// zcanvas_zcdefaultcontd state.
		assertEquals("999", style(hiddenGroup, "zcanvas_zcdefaultcontd").getString("$order"));
	}

	// Job 2: overlaps.

	@Test
	void overlapsAreRecordedThenShrunkWithNegativeMargins() throws Exception {
		// Field 2 starts at y 90 but field 1 ends at 100, a 10px vertical overlap.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, field(1, 0, 0, 200, 100), field(2, 0, 90, 200, 100));

		parser.reconstructOverlap(view);

		// Only the lower element records the overlap, as a negative over_top equal to its depth.
		assertFalse(position(byId(view, 1)).has("over_top"));
		assertEquals(-10, position(byId(view, 2)).getInt("over_top"));

		JSONObject out = parser.getCanvasJson(view);

		JSONObject lower = find(out, n -> "column".equals(n.optString("div_type")) && byId(n, 2) != null);
		// The column holding field 2 starts at 100, its box shrunk by the 10px overlap, and a
		// -10px top margin on the wrapper pulls it back, so the field keeps start_y 90.
		assertEquals(100, position(lower).getInt("start_y"));
		assertEquals("-10px", style(parentOf(out, 2), "default").getString("margin_top"));
		assertEquals(90, position(byId(out, 2)).getInt("start_y"));
	}

	@Test
	void anOverlapFromTheSideGivesOverLeftAndANegativeLeftMargin() throws Exception {
		// Field 2 starts at x 190 inside field 1, which ends at 200, a 10px horizontal overlap on
		// the same rows.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, field(1, 0, 0, 200, 100), field(2, 190, 0, 200, 100));

		parser.reconstructOverlap(view);
		assertEquals(-10, position(byId(view, 2)).getInt("over_left"));

		JSONObject out = parser.getCanvasJson(view);

		// With the overlap recorded, the fields form two top-level groups, the second pulled left
		// by -10px.
		assertEquals(2, out.getJSONArray("children").length());
		assertEquals("-10px", style(parentOf(out, 2), "default").getString("margin_left"));

		// An overlap already recorded on the other element is read as its shrunk box.
		JSONObject saved = node("pagecomponent", 0, 0, 800, 600, field(3, 0, 0, 200, 100), field(4, 100, 50, 200, 100));
		// Boxes 3 and 4 overlap by 100px across (200 minus 100) and 50px down (100 minus 50); the
		// second call runs with the first call's results already stored.
		parser.reconstructOverlap(saved);
		parser.reconstructOverlap(saved);
		// Only the horizontal overlap is left after the two passes.
		assertEquals(-100, position(byId(saved, 4)).getInt("over_left"));
		assertFalse(position(byId(saved, 4)).has("over_top"));
	}

	// Job 3: the endless-regrouping guard.

	@Test
	void aLayoutThatKeepsRegroupingThrowsItsOverlapDetails() {
		// These fields overlap by 50px both ways and no overlap is recorded first, which the
		// parser reports instead of laying out.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, field(1, 0, 0, 100, 100), field(2, 50, 50, 100, 100));

		RuntimeException thrown = assertThrows(RuntimeException.class, () -> parser.getCanvasJson(view));

		// The exception message is itself a JSON object describing the overlap.
		JSONObject details = new JSONObject(thrown.getMessage());
		assertTrue(details.getBoolean("zcanvas_overlap"));
		// The reported box is the union of both fields, from y 0 down to 50 plus 100, a height of
		// 150.
		assertEquals(150, details.getJSONObject("position").getInt("height"));
		assertEquals(0, details.getJSONObject("position").getInt("start_y"));
	}

	@Test
	void aPreviewParseReturnsTheOverlapDetailsInstead() throws Exception {
		// These nodes carry zcanvasId instead of componentid.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, node("field", 0, 0, 100, 100).put("zcanvasId", "a"),
				node("field", 50, 50, 100, 100).put("zcanvasId", "b"));

		// The true flag asks for a preview parse, which returns the same overlap JSON instead of
		// throwing.
		JSONObject details = parser.getCanvasJson(view, true);

		assertTrue(details.getBoolean("zcanvas_overlap"));
		assertEquals(150, details.getJSONObject("position").getInt("height"));
	}

	// Job 4: right-to-left.

	@Test
	void rightToLeftMirrorsPositionsAndSwapsAlignmentClasses() throws Exception {
		JSONObject child = field(1, 20, 20, 200, 40);
		value(child).put("class", "zc-ta-left bold");
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, child);

		// The assertions read the child built above, so the mirroring changes the input tree in
		// place.
		parser.rtlLTRConvertor(view);

		// Mirrored in the 800px page, start_x is 800 minus 20 minus 200 and end_x is 800 minus 20;
		// zc-ta-left becomes zc-ta-right and other classes stay.
		assertEquals(580, position(child).getInt("start_x"));
		assertEquals(780, position(child).getInt("end_x"));
		assertEquals("zc-ta-right bold", value(child).getString("class"));
	}

	@Test
	void aRightToLeftLayoutStretchesTowardTheLeftNeighbour() throws Exception {
		// After mirroring, field 1 spans 580 to 780 and field 2 spans 200 to 400.
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, field(1, 20, 20, 200, 40), field(2, 400, 20, 200, 40));
		parser.rtlLTRConvertor(view);

		// The fourth argument turns on right-to-left layout, so stretching goes toward the left
		// neighbour.
		JSONObject out = parser.getCanvasJson(view, false, null, true);

		// 402 plus 378 is 780: field 1 keeps its right edge and grows left to start at 402, just
		// right of field 2's end at 400.
		assertEquals(402, position(byId(out, 1)).getInt("start_x"));
		assertEquals(378, position(byId(out, 1)).getInt("width"));
		// Field 2 has no left neighbour, so it grows to start at 1 and still ends at 400 (1 plus
		// 399); the root's min_left is also 1.
		assertEquals(1, position(byId(out, 2)).getInt("start_x"));
		assertEquals(399, position(byId(out, 2)).getInt("width"));
		assertEquals(1, position(out).getInt("min_left"));
	}

	// Job 5: Grid Layout.

	@Test
	void aGridLayoutBecomesCssGridAndPlacesItsChildren() throws Exception {
		// A 120 by 90 child, the size of one block, at x 140 and y 110.
		JSONObject child = node("button", 140, 110, 120, 90);
		position(child).put("depth", 2);
		// The first breakpoint style hides the child; grid layout is expected to add full-row
		// spanning to it as well.
		value(child).put("breakpoint_style", new JSONArray("[{\"style\":{\"default\":{\"_hide_\":true}}}]"));
		JSONObject component = gridComponent(new JSONObject(
				"{\"block_width_px\":\"120px\",\"block_height_px\":\"90px\",\"row_gap\":\"10px\",\"column_gap\":\"10px\"}"), child);
		// The component has a breakpoint width, and after layout it carries a breakpointId that
		// both the container style and the child's breakpoint_config use.
		style(component, "default").put("breakpoint_width", new JSONArray("[480]"));

		JSONObject grid = layOutGrid(component);
		assertEquals("grid", grid.getString("display"));
		// A fixed block width becomes an auto-fill track of at least 120px.
		assertEquals("repeat( auto-fill , minmax(120px , 1fr))", grid.getString("grid-template-columns"));
		assertEquals(" minmax(90px , auto) minmax(90px , auto) minmax(90px , auto)", grid.getString("grid-template-rows"));
		assertEquals("10px", grid.getString("row_gap"));
		// x 140 lies past the first 120px column and its 10px gap (130), and y 110 past the first
		// 90px row and its gap (100), so the child starts at row 2, column 2 and spans one block
		// each way.
		assertEquals("2 / 2 / span 1 / span 1", style(child, "default").getString("grid_area"));
		// The child's depth becomes its z-index.
		assertEquals(2, style(child, "default").getInt("z-index"));
		String id = component.getString("breakpointId");
		assertEquals(id + " / inline-size", grid.getString("container"));
		assertEquals(id, child.getJSONObject("breakpoint_config").getString("containerId"));
		JSONObject first = value(child).getJSONArray("breakpoint_style").getJSONObject(0).getJSONObject("style").getJSONObject("default");
		// 1 / -1 spans from the first grid line to the last.
		assertEquals("1 / -1", first.getString("grid_column"));
		assertEquals("none", first.getString("display"));
	}

	@Test
	void gridStatusesGiveRepeatAndMinmaxTracks() throws Exception {
		// Columns are listed by count, one with a 100px width and one without, with a fixed 90px
		// row height.
		JSONObject fixedHeight = gridComponent(new JSONObject("{\"block_width_count\":[{\"order\":0,\"width\":\"100px\"},{\"order\":2}],"
				+ "\"block_height_px\":\"90px\",\"row_gap\":\"10px\",\"column_gap\":\"10px\"}"), node("button", 0, 0, 50, 50));
		JSONObject fixedHeightStyle = layOutGrid(fixedHeight);
		assertEquals("100px repeat(2 , 1fr)", fixedHeightStyle.getString("grid-template-columns"));
		assertEquals(" minmax(90px , auto) minmax(90px , auto) minmax(90px , auto)",
				fixedHeightStyle.getString("grid-template-rows"));

		JSONObject fixedWidth = gridComponent(new JSONObject("{\"block_width_px\":\"120px\",\"block_height_count\":"
				+ "[{\"order\":0,\"height\":\"50px\"},{\"order\":1,\"height\":\"2fr\"}],\"row_gap\":\"10px\",\"column_gap\":\"5px\"}"), node("button", 0, 0, 50, 50));
		JSONObject fixedWidthStyle = layOutGrid(fixedWidth);
		assertEquals("repeat( auto-fill , minmax(120px , 1fr))", fixedWidthStyle.getString("grid-template-columns"));
		// A px row height is kept while an fr row height comes out as auto.
		assertEquals("50px auto", fixedWidthStyle.getString("grid-template-rows"));
		assertEquals("5px", fixedWidthStyle.getString("column_gap"));

		JSONObject fluid = gridComponent(new JSONObject("{\"block_width_count\":[{\"order\":1},{\"order\":0}],\"block_height_count\":"
				+ "[{\"order\":0,\"height\":\"1fr\"},{\"order\":1,\"height\":\"2fr\"}],\"row_gap\":\"10px\",\"column_gap\":\"10px\"}"), node("button", 0, 0, 50, 50));
		JSONObject fluidStyle = layOutGrid(fluid);
		// With no px widths and only fr heights, both axes become repeat(2, ...), the rows as auto
		// rather than fr.
		assertEquals("repeat(2 , 1fr)", fluidStyle.getString("grid-template-columns"));
		assertEquals("repeat(2 , auto)", fluidStyle.getString("grid-template-rows"));
	}

	@Test
	void aGridWithOnlyPxColumnsOrRowsKeepsTheirSizes() throws Exception {
		// The child at x 120 lies past the first 100px column and its 10px gap (110), so it lands
		// in column 2.
		JSONObject child = node("button", 120, 0, 50, 50);
		JSONObject columns = gridComponent(new JSONObject("{\"block_width_count\":[{\"order\":0,\"width\":\"100px\"},"
				+ "{\"order\":1,\"width\":\"200px\"}],\"block_height_px\":\"90px\",\"row_gap\":\"10px\",\"column_gap\":\"10px\"}"), child);
		JSONObject columnsStyle = layOutGrid(columns);
		assertEquals("100px 200px", columnsStyle.getString("grid-template-columns"));
		assertEquals("1 / 2 / span 1 / span 1", style(child, "default").getString("grid_area"));

		JSONObject lower = node("button", 0, 120, 50, 50);
		// Likewise y 120 is past the first 100px row and its gap, so this child lands in row 2.
		JSONObject rows = gridComponent(new JSONObject("{\"block_width_count\":[{\"order\":0}],\"block_height_count\":"
				+ "[{\"order\":0,\"height\":\"100px\"},{\"order\":1,\"height\":\"200px\"}],\"row_gap\":\"10px\",\"column_gap\":\"10px\"}"), lower);
		JSONObject rowsStyle = layOutGrid(rows);
		assertEquals("100px 200px", rowsStyle.getString("grid-template-rows"));
		assertEquals("2 / 1 / span 1 / span 1", style(lower, "default").getString("grid_area"));
	}

	// Job 6: custom columns.

	@Test
	void aSplitThemeLaysOutOnlyTheMatchingChildrenOfTheFirstChild() throws Exception {
		JSONObject column = node("custom_column", 0, 0, 200, 100, field(1, 10, 10, 100, 30));
		JSONObject other = node("plain", 200, 0, 200, 100, field(2, 10, 10, 100, 30));
		// A table_view holds a table whose two children are a custom_column and a plain column,
		// each with one field.
		JSONObject view = new JSONObject().put("type", "table_view").put("children", new JSONArray().put(
				new JSONObject().put("type", "table").put("children", new JSONArray().put(column).put(other))));
		// SPLIT_THEME names the child type to lay out, and DIVTYPE_PREFIX prefixes the generated
		// classes.
		JSONObject config = new JSONObject("{\"HTMLCONFIG\":{\"DIVTYPE_PREFIX\":\"zc\"},"
				+ "\"PARSING_TYPE\":{\"key\":\"PARSING_TYPE\",\"SPLIT_THEME\":\"custom_column\"}}");

		JSONObject out = parser.getCanvasJson(view, false, config);

		JSONArray columns = out.getJSONArray("children").getJSONObject(0).getJSONArray("children");
		assertEquals("custom_column", columns.getJSONObject(0).getString("type"));
		// The custom column's field is grouped into a zc-row, and the column's left padding is the
		// field's 10px offset.
		assertEquals("zc-row", value(columns.getJSONObject(0).getJSONArray("children").getJSONObject(0)).getString("class"));
		assertEquals("10px", style(columns.getJSONObject(0), "default").getString("padding_left"));
		// The plain column is left alone: its field is still its direct child.
		assertSame(byId(out, 2), columns.getJSONObject(1).getJSONArray("children").getJSONObject(0));
	}

	@Test
	void aCanvasDataTableLaysOutItsCustomColumns() throws Exception {
		JSONObject column = node("custom_column", 0, 0, 200, 100, field(1, 10, 10, 100, 30));
		// The custom column's field is expected to be grouped; the plain sibling has no children.
		JSONObject table = node("component", 0, 0, 400, 100, column, node("plain", 200, 0, 200, 100)).put("theme", "Canvas Data Table");
		JSONObject view = new JSONObject().put("type", "tab").put("children", new JSONArray().put(table));

		parser.getCanvasJson(view);

		assertEquals("custom_column", column.getString("type"));
		// The custom column keeps its type, and its first child is now a generated dummyDiv.
		assertEquals("dummyDiv", column.getJSONArray("children").getJSONObject(0).getString("type"));
	}

	// Job 7: all-fields tab styles.

	@Test
	void allFieldsTabStylesMoveUnderTheSectionId() throws Exception {
		JSONObject title = node("view", 0, 0, 400, 50, field(1, 10, 10, 100, 30));
		// The datastyle holder has a fields part, keyed by each child's id, and a table part.
		JSONObject datastyle = new JSONObject().put("ui", new JSONObject().put("datastyle", true)).put("children", new JSONArray()
				.put(new JSONObject("{\"ui\":{\"datastylefields\":true},\"children\":[{\"id\":\"f1\",\"ui\":{\"color\":\"red\"}}]}"))
				.put(new JSONObject("{\"ui\":{\"datastyletable\":true},\"children\":[{\"ui\":{\"border\":\"1px\"}}]}")));
		// Section s1 holds a section style, a title section wrapping a view, and the data styles.
		JSONObject section = new JSONObject().put("id", "s1").put("children", new JSONArray()
				.put(new JSONObject("{\"ui\":{\"sectionstyle\":{\"background\":\"blue\"}},\"children\":[]}"))
				.put(new JSONObject().put("ui", new JSONObject().put("titlesection", title)).put("children", new JSONArray()))
				.put(datastyle));
		JSONObject tab = new JSONObject().put("type", "allfields").put("ui", new JSONObject().put("allfieldstabstyle", new JSONObject()))
				.put("children", new JSONArray().put(section));
		JSONObject view = new JSONObject().put("type", "tab").put("children", new JSONArray().put(tab));

		parser.getCanvasJson(view);

		// Every style part of the section is collected under allfieldstabstyle, keyed by the
		// section id.
		JSONObject styles = tab.getJSONObject("ui").getJSONObject("allfieldstabstyle").getJSONObject("s1");
		assertEquals("blue", styles.getJSONObject("sectionstyle").getString("background"));
		JSONObject tablestyles = styles.getJSONObject("datastyle").getJSONObject("value").getJSONObject("tablestyles");
		assertEquals("red", tablestyles.getJSONObject("fields").getJSONObject("f1").getString("color"));
		assertEquals("1px", tablestyles.getJSONObject("table").getString("border"));
		// The title section's view is laid out, so its first child is a row group.
		assertEquals("row", value(styles.getJSONObject("titlesection").getJSONArray("children").getJSONObject(0)).getString("class"));
		// The tab's sections are removed once their styles are collected.
		assertTrue(tab.getJSONArray("children").isEmpty());
	}

	// Job 8: parse-config options.

	@Test
	void parseConfigOptionsShapeTheLayout() throws Exception {
		JSONObject upper = field(1, 20, 20, 200, 40);
		value(upper).getJSONObject("style").put("mobile", new JSONObject("{\"_hide_\":true}"));
		JSONObject chart = node("component", 400, 20, 300, 200, field(3, 10, 10, 100, 40)).put("theme", "Chart");
		JSONObject view = node("pagecomponent", 0, 0, 800, 600, upper, field(2, 20, 80, 200, 40), chart);
		// Charts are skipped, field groups get a class and a visibility class, classes take the zc
		// prefix, fields keep fixed widths, a field with under 30px free below gets a class, and
		// page components get no side margins.
		JSONObject config = new JSONObject("{\"SKIPPABLE_COMPONENTS\":{\"Chart\":true},"
				+ "\"CHECK_FIELD_TYPE\":{\"field\":true,\"class\":\"has-field\",\"visiblity_class\":\"is-hidden\"},"
				+ "\"HTMLCONFIG\":{\"DIVTYPE_PREFIX\":\"zc\"},\"DEFAULT_FIXED_BY_TYPE\":{\"field\":true},"
				+ "\"CHECK_BOTTOM_SPACE\":{\"field\":true,\"class\":\"tight\",\"min_bottom_space\":30},\"SKIP_MARGIN\":{\"pagecomponent\":true}}");

		JSONObject out = parser.getCanvasJson(view, false, config);

		// Fixed by type, field 1 keeps its 200px width and gets no original_width.
		assertEquals(200, position(byId(out, 1)).getInt("width"));
		assertFalse(position(byId(out, 1)).has("original_width"));
		// Field 1 ends at 60 and field 2 starts at 80, only 20px below and less than 30, so field
		// 1 gets tight; being hidden on mobile, it also gets is-hidden.
		assertEquals(" tight is-hidden", value(byId(out, 1)).getString("class"));
		assertFalse(value(byId(out, 2)).has("class"));
		JSONObject wrapper = parentOf(out, 1);
		JSONObject group = parentOf(out, n -> n == wrapper);
		assertEquals("zc-row has-field", value(group).getString("class"));
		JSONArray top = out.getJSONArray("children");
		for (int i = 0; i < top.length(); i++) {
			assertFalse(style(top.getJSONObject(i), "default").has("margin_left"));
			assertFalse(style(top.getJSONObject(i), "default").has("margin_right"));
		}
		// The skipped chart's child is still a plain field, not wrapped in a group.
		assertEquals("field", chart.getJSONArray("children").getJSONObject(0).getString("type"));
	}

	// Job 9: merge fields. Their children keep original_width; only a merge field stretched inside
	// another container keeps actual-width.

	@Test
	void aMergeFieldOnlyStretchesItsChildren() throws Exception {
		// A 400px merge field holding two 100px fields at x 0 and x 200.
		JSONObject merge = node("component", 0, 0, 400, 20, field(1, 0, 0, 100, 20), field(2, 200, 0, 100, 20)).put("theme", "MERGEFIELD");

		parser.getCanvasJson(merge);

		// The fields stay direct children, ungrouped, in their original order.
		JSONArray kids = merge.getJSONArray("children");
		assertEquals(1, kids.getJSONObject(0).getLong("componentid"));
		// The first field grows to 199, one pixel short of the second at 200; the second grows to
		// the 400px end, a width of 200.
		assertEquals(199, position(kids.getJSONObject(0)).getInt("width"));
		assertEquals(100, position(kids.getJSONObject(0)).getInt("original_width"));
		assertEquals(200, position(kids.getJSONObject(1)).getInt("width"));
		assertEquals(100, position(kids.getJSONObject(1)).getInt("original_width"));
	}

	// Job 10: style helpers for callers.

	@Test
	void splitStyleSplitsOneOrFourValuesAndSideKeysWin() {
		// A single value fills all four sides, and a side-specific padding-left overrides it.
		JSONObject one = parser.splitStyle(new JSONObject("{\"padding\":\"10px\",\"padding-left\":\"5px\"}"), "padding");
		assertEquals(10, one.getInt("top"));
		assertEquals(10, one.getInt("right"));
		assertEquals(5, one.getInt("left"));

		// Four values go top, right, bottom, left; two repeat as top/bottom and right/left; with
		// three, left copies right, as in CSS shorthand.
		JSONObject four = parser.splitStyle(new JSONObject("{\"padding\":\"1px 2px 3px 4px\"}"), "padding");
		assertTrue(four.similar(new JSONObject("{\"top\":1,\"right\":2,\"bottom\":3,\"left\":4}")), four.toString());

		JSONObject two = parser.splitStyle(new JSONObject("{\"padding\":\"1px 2px\"}"), "padding");
		assertTrue(two.similar(new JSONObject("{\"top\":1,\"right\":2,\"bottom\":1,\"left\":2}")), two.toString());
		JSONObject three = parser.splitStyle(new JSONObject("{\"padding\":\"1px 2px 3px\"}"), "padding");
		assertTrue(three.similar(new JSONObject("{\"top\":1,\"right\":2,\"bottom\":3,\"left\":2}")), three.toString());
	}

	@Test
	void styleHelpersNormalizeCreateAndMerge() {
		// A trailing .0 is dropped from px and percent values; other decimals stay.
		assertEquals("12px", parser.normalizeCssValue("12.0px"));
		assertEquals("50%", parser.normalizeCssValue("50.0%"));
		assertEquals("12.5px", parser.normalizeCssValue("12.5px"));

		JSONObject element = new JSONObject("{\"ui\":{\"value\":{\"style\":{}}}}");
		// updateDefaultStyle creates the missing default state and normalizes the value.
		parser.updateDefaultStyle(element, "margin_top", "8.0px");
		assertEquals("8px", style(element, "default").getString("margin_top"));

		JSONObject bare = new JSONObject("{\"ui\":{\"value\":{}}}");
		// setDefaultStyle also works when the element has no style object yet.
		CustomizedViewParser.setDefaultStyle(bare, new JSONObject().put("color", "red"));
		assertEquals("red", style(bare, "default").getString("color"));
		assertNull(CustomizedViewParser.getJsonValue(new JSONObject()));

		JSONObject styles = new JSONObject("{\"a\":1,\"nested\":{\"x\":1}}");
		// The second argument is returned itself; its nested object loses x, so a nested object
		// from the first argument replaces rather than combines with the one already there.
		JSONObject merged = CustomizedViewParser.deepMerge(new JSONObject("{\"b\":2,\"nested\":{\"y\":2}}"), styles);
		assertSame(styles, merged);
		assertEquals(1, merged.getInt("a"));
		assertFalse(merged.getJSONObject("nested").has("x"));

		// IDs are zcanvas_ followed by one to thirteen letters from a to j.
		assertTrue(CustomizedViewParser.getRandomID().matches("zcanvas_[a-j]{1,13}"));
	}

	@Test
	void createDivJsonBoundsItsChildrenAndAcceptsNone() {
		JSONObject parent = node("pagecomponent", 0, 0, 800, 600);
		JSONArray kids = new JSONArray().put(node("field", 20, 30, 100, 40)).put(node("field", 200, 10, 100, 40));

		// The box starts at the children's smallest x 20 and y 10, its height reaches the lowest
		// bottom (30 plus 40 is 70, giving 60), and the given 500 sets the width and so end_x 520.
		JSONObject row = parser.createDivJson(parent, kids, "row", null, 500F);

		assertEquals(20, position(row).getInt("start_x"));
		assertEquals(10, position(row).getInt("start_y"));
		assertEquals(500, position(row).getInt("width"));
		assertEquals(60, position(row).getInt("height"));
		assertEquals(520, position(row).getInt("end_x"));

		// With no children and no width, the div still gets its type, its class and a zero width.
		JSONObject empty = parser.createDivJson(parent, new JSONArray(), "row", null, null);
		assertEquals("dummyDiv", empty.getString("type"));
		assertEquals("row", value(empty).getString("class"));
		assertTrue(empty.getJSONArray("children").isEmpty());
		assertEquals(0, position(empty).getInt("width"));
	}
}
