/*
 * Turns a canvas layout, where each node's ui.value.position holds absolute start_x, start_y,
 * width and height, into nested row and column dummyDiv groups whose default styles carry flex
 * settings, margins and paddings. It also mirrors layouts for right-to-left and turns grid-layout
 * components into CSS grid styles. getCanvasJson walks the tree and hands container types to
 * createCanvasView, which alternately splits children into vertical and horizontal bands, wraps
 * each band with createDivJson, recurses, then sorts the groups and sets margins. Fields carry
 * state across calls on one instance: the parse config, a right-to-left flag that stays on once
 * set, a copy of the first input, and counters that stop a grouping that keeps repeating.
 */
package com.adventnet.crm.customization.views.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizedViewParser {

	/**
	 * Raised in createCanvasView each time a multi-child group's ids all match those recorded for
	 * the previous group; once it passes 2, layout stops, returning position details in preview
	 * and throwing otherwise.
	 */
	int jsonCnt = 0;
	/**
	 * Overwritten from fromPreview on every getCanvasJson call; it picks which id lists are
	 * compared and whether hitting the repeat limit returns data or throws.
	 */
	boolean isPreview = false;
	/**
	 * Lets createCanvasView return posDetails only once after the repeat limit is passed; outer
	 * frames then pass the inner result upward instead.
	 */
	int flag = 0;
	/**
	 * Starts at 1 and grows on every getCanvasJson call, so only the first call on an instance
	 * snapshots its input into unparsedJson.
	 */
	int rawJsonCnt = 1;
	/**
	 * Deep copy of the first input seen by this instance, logged when the repeat limit is reached
	 * so the full layout can be inspected.
	 */
	private JSONObject unparsedJson = new JSONObject();
	/**
	 * Sections such as SKIPPABLE_COMPONENTS, PARSING_TYPE, HTMLCONFIG and SKIP_MARGIN are read
	 * from here; getCanvasJson replaces it only when given a non-null config, so a config stays in
	 * force for later calls that pass null.
	 */
	private JSONObject parseConfig = new JSONObject();
	/**
	 * Ids of the children in the last multi-child row group, kept per id kind (componentid,
	 * zcanvasId, tempId) so the next group can be checked for an identical set.
	 */
	private ArrayList<Long> prevCompIdArray = new ArrayList<Long>();
	private ArrayList<String> prevCanvasIdArray = new ArrayList<String>();
	private ArrayList<String> prevTempIdArray = new ArrayList<String>();
	/**
	 * Key names used inside position objects and default styles; they are public, static and not
	 * final, so any code can reassign them for every instance.
	 */
	public static String y = "start_y";
	public static String x = "start_x";
	public static String width = "width";
	public static String height = "height";
	public static String children = "children";
	public static String overTop = "over_top";
	public static String overLeft = "over_left";
	public static String overWidth = "over_width";
	public static String overHeight = "over_height";
	public static String marginTop = "margin_top";
	public static String marginLeft = "margin_left";
	public static String marginRight = "margin_right";
	public static String marginBottom = "margin_bottom";
	public static String zIndex = "z-index";
	public static String mergeField = "MERGEFIELD";
	/**
	 * Swaps the order of overlap and padding steps in createCanvasView and makes extendWidth
	 * stretch leftward; getCanvasJson only ever sets it to true.
	 */
	boolean isRTL = false;
	private static final Logger LOGGER = Logger.getLogger(CustomizedViewParser.class.getName());

	public static final String UI = "ui";
	public static final String CHILDREN = "children";
	public static final String POSITION = "position";
	public static final String VALUE = "value";

	
	/**
	 * Returns the named config section, or null when the key is absent or its value is not a JSON
	 * object.
	 */
	public JSONObject getParseConfig(String key){
		return parseConfig.optJSONObject(key);
	}

	/**
	 * Reads a float from ui.value.position; getJSONObject throws when ui, value or position is
	 * missing, and an absent key gives null, which callers that add or compare the result would
	 * unbox and fail on.
	 */
	public Float getPosition(JSONObject currentJson, String key) {
		JSONObject pos = currentJson.getJSONObject(UI).getJSONObject(VALUE).getJSONObject(POSITION);
		if(pos != null && pos.has(key)) {
			return pos.getFloat(key);
		}
		return null;
    }

	/**
	 * Writes into the same position object getPosition reads, so later reads in the same pass see
	 * the new value.
	 */
	public void putPosition(JSONObject currentJson, String key, Float value) {
		currentJson.getJSONObject(UI).getJSONObject(VALUE).getJSONObject(POSITION).put(key, value);
    }

    /**
     * Drops a trailing ".0" before px or %, because float values concatenated with a unit print as
     * "12.0px"; "12.0px" becomes "12px", "50.0%" becomes "50%", while "12.5px", "12px" and
     * unitless values stay as they are.
     */
    public String normalizeCssValue(String value) {
        String[] valueParts = value.split("\\.");
        if (valueParts != null && valueParts.length > 1) {
            if (valueParts[1].equals("0px")) {
                value = valueParts[0] + "px";
            } else if (valueParts[1].equals("0%")) {
                value = valueParts[0] + "%";
            }
        }
        return value;
    }
	
	/**
	 * Creates style.default when missing and stores the normalized value there; a node without
	 * ui.value.style makes getJSONObject throw.
	 */
	public void updateDefaultStyle(JSONObject currentJson, String key, String value) {
		JSONObject style = currentJson.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style");
		if(style != null) {
			JSONObject defaultstyle = null;
			if(!style.has("default") && defaultstyle == null) {
				defaultstyle = new JSONObject();
				style.put("default", defaultstyle);
			} else {
				defaultstyle = style.getJSONObject("default");
			}
            defaultstyle.put(key, normalizeCssValue(value));
		}
    }

	/**
	 * Returns the first element with the smallest sum of the two position keys, so ties keep the
	 * earlier element; with x and width it finds the leftmost right edge. An empty array throws at
	 * index 0.
	 */
	public JSONObject getMin(JSONArray jsonarray, String key1, String key2) {
		JSONObject jsonObject = jsonarray.getJSONObject(0);
		int len = jsonarray.length();
		if(len > 1) {
			for(int i = 1; i < len; i++) {
				if((getPosition(jsonarray.getJSONObject(i), key1) + getPosition(jsonarray.getJSONObject(i), key2)) < 
				   (getPosition(jsonObject, key1) + getPosition(jsonObject, key2))) {
					jsonObject = jsonarray.getJSONObject(i);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Same scan as the two-key getMin but keeps the largest sum; with x and width the result is
	 * the node whose right edge lies furthest right, as createDivJson uses it.
	 */
	public JSONObject getMax(JSONArray jsonarray, String key1, String key2) {
		JSONObject jsonObject = jsonarray.getJSONObject(0);
		int len = jsonarray.length();
		if(len > 1) {
			for(int i = 1; i < len; i++) {
				if((getPosition(jsonarray.getJSONObject(i), key1) + getPosition(jsonarray.getJSONObject(i), key2)) > 
				   (getPosition(jsonObject, key1) + getPosition(jsonObject, key2))) {
					jsonObject = jsonarray.getJSONObject(i);
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * Single-key minimum, earliest element on ties; used to find the topmost or leftmost node of a
	 * set. Needs at least one element and the key on every element compared.
	 */
	public JSONObject getMin(JSONArray jsonarray, String key) {
		JSONObject jsonObject = jsonarray.getJSONObject(0);
		int len = jsonarray.length();
		if(len > 1) {
			for(int i = 1; i < len; i++) {
				if(getPosition(jsonarray.getJSONObject(i), key) < getPosition(jsonObject, key)) {
					jsonObject = jsonarray.getJSONObject(i);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Single-key maximum, earliest element on ties; setPaddingNew calls it with end_x, so each
	 * child then needs that key.
	 */
	public JSONObject getMax(JSONArray jsonarray, String key) {
		JSONObject jsonObject = jsonarray.getJSONObject(0);
		int len = jsonarray.length();
		if(len > 1) {
			for(int i = 1; i < len; i++) {
				if(getPosition(jsonarray.getJSONObject(i), key) > getPosition(jsonObject, key)) {
					jsonObject = jsonarray.getJSONObject(i);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Copies only the listed keys that exist in json into a new object, leaving json as it was.
	 */
	public JSONObject pickKeys(JSONObject json, String[] keys)
	{
		JSONObject result = new JSONObject();
		for(int i = 0; i < keys.length; i++)
		{
			if(json.has(keys[i]) && json.get(keys[i]) != null)
			{
				result.put(keys[i],json.get(keys[i]));
			}
		}
		return result;	
	}
	
	/**
	 * json.keySet() is the live key view of the org.json object, so removing from it also deletes
	 * those keys from json itself; overlapOuterJson therefore calls pickKeys before this.
	 */
	public JSONObject omitKeys(JSONObject json, String[] keys)
	{
		JSONObject result = new JSONObject();
		Set<String> jsonkeys = json.keySet();
		for(int i = 0; i < keys.length; i++)
		{
			if(jsonkeys.contains(keys[i]))
			{
				jsonkeys.remove(keys[i]);
			}
		}
		for(String key : jsonkeys)
		{
			result.put(key, json.get(key));
		}
		return result;
	}

	/**
	 * Builds an id from the decimal digits of a random double after "0.", at most 13, mapping
	 * digit d to the letter at index d of "abcdefghijk"; for 0.3051 the result is "zcanvas_dafb".
	 */
	public static String getRandomID ()
	{
		double random = new SecureRandom().nextDouble();
		String randomStr = Double.toString(random).substring(2);
		int randomStrLen = randomStr.length();
		int len = randomStrLen < 13 ? randomStrLen : 13;
		String uid = "";
		for (int i = 0; i < len; i++)
		{
			uid = uid + "abcdefghijk".charAt(Integer.parseInt(Character.toString(randomStr.charAt(i))));
		}
		return "zcanvas_" + uid;
	}

	/**
	 * Finds nodes whose vertical span overlaps currentJson's, half-open at the bottom: with
	 * current y from 0 to 50, a node from 40 to 80 matches but one from 50 to 90 does not. A node
	 * with the same start_x and start_y as currentJson is skipped, which also skips currentJson
	 * itself.
	 */
	public JSONArray getLeftRightDisturb(JSONArray allJson, JSONObject currentJson, String option, boolean allOrMin)
	{
		JSONArray returnJson = new JSONArray();
		if(allJson == null || currentJson == null)
		{
			return null;
		}

		// currentJson and every node in allJson need start_x, start_y, width and height, since
		// each is unboxed in arithmetic.
		Float currentJsonStartY = getPosition(currentJson, y);
		Float currentJsonStartX = getPosition(currentJson, x);
		Float currentJsonEndX = currentJsonStartX + (getPosition(currentJson, width));
		Float currentJsonEndY = currentJsonStartY + (getPosition(currentJson, height));
		int allJsonLen = allJson.length(); 		

		for(int i = 0; i < allJsonLen; i++)
		{
			JSONObject checkingJson = allJson.getJSONObject(i);
			Float checkingJsonStartY = getPosition(checkingJson, y);
            Float checkingJsonStartX = getPosition(checkingJson, x);
            Float checkingJsonEndY = checkingJsonStartY + (getPosition(checkingJson, height));
            Float checkingJsonEndX = checkingJsonStartX + (getPosition(checkingJson, width));
            int startX = Float.compare(checkingJsonStartX,currentJsonStartX);
			int startY = Float.compare(checkingJsonStartY,currentJsonStartY);
			// Two conditions of vertical overlap: the other node starts inside the current span,
			// or starts above it and ends below its top.
			if((startX != 0 || startY != 0) && ((checkingJsonStartY >= currentJsonStartY && checkingJsonStartY < currentJsonEndY) || ((checkingJsonStartY < currentJsonStartY) && (checkingJsonEndY > currentJsonStartY))))
			{
				if(option != null && option.equals("left"))
				{
					// "left" keeps nodes that end strictly before the current start; in
					// right-to-left mode a node ending exactly at the current start also counts.
					if(currentJsonStartX > checkingJsonEndX)
					{
							returnJson.put(checkingJson);
					}
					else if(currentJsonStartX >= checkingJsonEndX && isRTL)
					{
						returnJson.put(checkingJson);
					}
				}
				else if(option != null && option.equals("right"))
				{
					// "right" keeps any overlapping node whose right edge lies beyond the current
					// right edge, even when it starts inside the current node.
					if(currentJsonEndX < checkingJsonEndX)
					{
							returnJson.put(checkingJson);
					}
				}
				else
				{
					returnJson.put(checkingJson);
				}
			}
		}
		// With allOrMin the result is a one-element array holding the match with the smallest
		// start_x, or null when nothing matched, so callers must check for null as well as length.
		if(allOrMin)
		{
			if(returnJson.length() > 0)
			{
				JSONObject minobject = getMin(returnJson, x);
				JSONArray minarray = new JSONArray().put(minobject);
				return minarray;
			}
			return null;
		}
		else
		{
			return returnJson;
		}
	}
	
	/**
	 * Collects a vertical band around selectedJson. Any member that sticks out left or right pulls
	 * in its own overlaps, because disturbNodes grows while it is iterated. Everything found is
	 * removed from allJson, and selectedJson is added last.
	 */
	public JSONArray getTopBottomDisturbAll(JSONArray allJson, JSONObject selectedJson)
	{
		// Result order: the direct neighbours first, then nodes pulled in by members that stick
		// out, then selectedJson last.
		JSONArray resultNode = new JSONArray();
		// Removal works by identity and mutates the caller's array; createCanvasView relies on
		// this to consume nodes from its children list.
		removeSameJsons(allJson,selectedJson);
		JSONArray disturbNodes = getTopBottomDisturb(allJson, selectedJson, null, false);
		int disturbNodesLen = disturbNodes.length();
		if(disturbNodes != null && disturbNodesLen > 0)
		{
			for(int i = 0; i < disturbNodesLen; i++)
			{
				resultNode.put(disturbNodes.getJSONObject(i));
			}
		}
		// Taken nodes leave allJson so the chained searches below cannot add them twice.
		removeSameJsons(allJson, disturbNodes);
		Float currentOverLeft;
		Float currentJsonEndX;
		// The selected node's horizontal extent includes over_left when present, matching the
		// extent getTopBottomDisturb uses.
		Float currentJsonStartX = getPosition(selectedJson, x);
		currentOverLeft = getPosition(selectedJson, overLeft);
		if(currentOverLeft != null)
		{
			currentJsonEndX = currentJsonStartX + (getPosition(selectedJson, width)) + currentOverLeft;
		}
		else
		{
			currentJsonEndX = currentJsonStartX + (getPosition(selectedJson, width));
		}
		// The bound is re-read each pass because nodes appended below extend the walk, so chains
		// of any length are followed.
		for(int i = 0; i < disturbNodes.length(); i++)
		{
			// Nothing left to pull in, so further members cannot add anything.
			if(allJson.length() == 0)
			{
				break;
			}
			JSONObject checkingJson = disturbNodes.getJSONObject(i);
			Float checkingJsonStartX = getPosition(checkingJson, x);
			Float checkingJsonEndX;
			Float checkingOverLeft = getPosition(checkingJson, overLeft);
			if(checkingOverLeft != null)
			{
				checkingJsonEndX = checkingJsonStartX + (getPosition(checkingJson, width)) + checkingOverLeft;
			}
			else
			{
				checkingJsonEndX = checkingJsonStartX + (getPosition(checkingJson, width));
			}
			// Only a member wider than the selected node on the left or right can reach nodes the
			// first search missed.
			if(checkingJsonStartX < currentJsonStartX || checkingJsonEndX > currentJsonEndX)
			{
				JSONArray innerDisturbNodes = getTopBottomDisturb(allJson, checkingJson, null, false);
				if(innerDisturbNodes.length() != 0)
				{
					int innerDisturbNodesLen = innerDisturbNodes.length();
					for(int j = 0; j < innerDisturbNodesLen; j++)
					{
						resultNode.put(innerDisturbNodes.get(j));
						disturbNodes.put(innerDisturbNodes.get(j));
					}
					removeSameJsons(allJson, innerDisturbNodes);
				}
			}	
		}
		// selectedJson goes last, so index 0 of the result is a neighbour when the band has more
		// than one node.
		resultNode.put(selectedJson);
		return resultNode;
	}
	
	/**
	 * Mirror of getLeftRightDisturb for horizontal overlap, using right edges widened by
	 * over_left. "top" keeps nodes ending strictly above the current top, "bottom" keeps nodes
	 * starting strictly below the current bottom, null keeps every overlapping node; allOrMin
	 * returns only the topmost match or null.
	 */
	public JSONArray getTopBottomDisturb(JSONArray allJson, JSONObject currentJson, String option, boolean allOrMin)
	{
		Float currentOverLeft;
		JSONArray returnJson = new JSONArray();
		if(allJson == null || currentJson == null)
		{
			return null;
		}
		currentOverLeft = getPosition(currentJson, overLeft);
		Float currentJsonStartY = getPosition(currentJson, y);
		Float currentJsonStartX = getPosition(currentJson, x);
		Float currentJsonEndY = currentJsonStartY + (getPosition(currentJson, height));
		Float checkingOverLeft;
		Float currentJsonEndX;
		if(currentOverLeft != null)
		{
			currentJsonEndX = currentJsonStartX + (getPosition(currentJson, width)) + currentOverLeft;
		}
		else
		{
			currentJsonEndX = currentJsonStartX + (getPosition(currentJson, width));
		}
		int allJsonLen = allJson.length();
		for(int i = 0; i < allJsonLen; i++)
		{
			Float checkingJsonEndX;
			Float checkingJsonStartY;
			Float checkingJsonStartX;
			Float checkingJsonEndY;
			JSONObject checkingJson = allJson.getJSONObject(i);
			checkingOverLeft = getPosition(checkingJson, overLeft);
			checkingJsonStartY = getPosition(checkingJson, y);
			checkingJsonStartX = getPosition(checkingJson, x);
			checkingJsonEndY = checkingJsonStartY + (getPosition(checkingJson, height));
			if(checkingOverLeft != null)
			{
				checkingJsonEndX = checkingJsonStartX + (getPosition(checkingJson, width)) + checkingOverLeft;
			}
			else
			{
				checkingJsonEndX = checkingJsonStartX + (getPosition(checkingJson, width));
			}
			int startX = Float.compare(checkingJsonStartX,currentJsonStartX);
			int startY = Float.compare(checkingJsonStartY,currentJsonStartY);
			// Same start point means the node itself or one sharing its corner, and such nodes
			// never count as overlapping.
			if((startX != 0 || startY != 0) && ((checkingJsonStartX >= currentJsonStartX && checkingJsonStartX < currentJsonEndX) || (checkingJsonStartX < currentJsonStartX && checkingJsonEndX > currentJsonStartX)))
			{
				if(option != null && option.equals("top"))
				{
					if(currentJsonStartY > checkingJsonEndY)
					{
							returnJson.put(checkingJson);
					}
				}
				else if(option != null && option.equals("bottom"))
				{
					if(currentJsonEndY < checkingJsonStartY){
							returnJson.put(checkingJson);
					}
				}
				else
				{
					returnJson.put(checkingJson);
				}
			}
		}
		if(allOrMin)
		{
			if(returnJson.length() > 0)
			{
				JSONObject minobject = getMin(returnJson, y);
				JSONArray minarray = new JSONArray().put(minobject);
				return minarray;
			}
			return null;
		}
		else
		{
			return returnJson;
		}
	}
	
	/**
	 * Mirror of getTopBottomDisturbAll for horizontal bands: collects nodes sharing vertical
	 * extent with selectedJson, follows members that reach above or below it, removes everything
	 * taken from allJson and appends selectedJson last.
	 */
	public JSONArray getLeftRigthDisturbAll(JSONArray allJson, JSONObject selectedJson)
	{
		JSONArray resultNode = new JSONArray();
		removeSameJsons(allJson,selectedJson);
		JSONArray disturbNodes = getLeftRightDisturb(allJson, selectedJson, null, false);
		int disturbNodesLen = disturbNodes.length();
		if(disturbNodes != null && disturbNodesLen > 0)
		{
			for(int i = 0; i < disturbNodesLen; i++)
			{
				resultNode.put(disturbNodes.getJSONObject(i));
			}
		}
		removeSameJsons(allJson, disturbNodes);
		Float currentJsonStartY = getPosition(selectedJson, y);
		Float currentJsonEndY = currentJsonStartY + (getPosition(selectedJson, height));
		for(int i = 0; i < disturbNodes.length(); i++)
		{
			if(allJson.length() == 0)
			{
				break;
			}
			JSONObject checkingJson = disturbNodes.getJSONObject(i);
			Float checkingJsonStartY = getPosition(checkingJson, y);
			Float checkingJsonEndY = checkingJsonStartY + (getPosition(checkingJson, height));
			// A member taller than the selected node at either end can reach further nodes, so its
			// own neighbours are added.
			if(checkingJsonStartY < currentJsonStartY || checkingJsonEndY > currentJsonEndY)
			{
				JSONArray innerDisturbNodes = getLeftRightDisturb(allJson, checkingJson, null, false);
				if(innerDisturbNodes.length() != 0)
				{	
					int innerDisturbNodesLen = innerDisturbNodes.length();
					for(int j = 0; j < innerDisturbNodesLen; j++)
					{
						resultNode.put(innerDisturbNodes.get(j));
						disturbNodes.put(innerDisturbNodes.get(j));
					}
					removeSameJsons(allJson, innerDisturbNodes);
				}
			}
		}
			resultNode.put(selectedJson);
			return resultNode;
	}

	/**
	 * Collects the band of the first element in the given direction ("column" gives a horizontal
	 * band, anything else a vertical band) and reports table true when that band holds every
	 * element. allJson is consumed, so createCanvasView passes a copy.
	 */
	public Map<String, Object> decideAlgorithm(JSONArray allJson, String side)
	{
		Map <String, Object> result = new LinkedHashMap<String, Object>();
		JSONObject checkingJson;
		// The length is read before the band helpers remove nodes, since the comparison needs the
		// original count.
		int allJsonLen = allJson.length();
		checkingJson = allJson.getJSONObject(0);
		JSONArray resultjsonarray;
		if(side.equals("column"))
		{
			resultjsonarray = getLeftRigthDisturbAll(allJson, checkingJson);
		}
		else
		{
			resultjsonarray = getTopBottomDisturbAll(allJson, checkingJson);
		}
		int resultjsonLen = resultjsonarray.length();
		if(allJsonLen == resultjsonLen)
		{
			result.put("table", Boolean.TRUE);
		}
		else
		{
			result.put("table", Boolean.FALSE);
		}
		result.put("splitJsons", resultjsonarray);
		return result;
	}

	/**
	 * Applies stored overlaps to each child: a node with over_top -10 at start_y 100 and height 40
	 * ends at start_y 110, height 30 and margin_top "-10px", so its box sits clear of its
	 * neighbour and a negative margin pulls it back. over_left works the same on x and width,
	 * over_width only changes width.
	 */
	public void modifyForOverlap(JSONObject outerJson)
	{
		JSONArray childrens = outerJson.getJSONArray(children);
		int childlen = childrens.length();
		for(int i = 0; i < childlen; i++)
		{
			JSONObject json = childrens.getJSONObject(i);
			Float overlapTop = getPosition(json, overTop);
			Float overlapLeft = getPosition(json, overLeft);
			Float overlapWidth = getPosition(json, overWidth);
			if(overlapTop != null)
			{
				Float jsonTop = getPosition(json, y);
				Float jsonHeight = getPosition(json, height);
				putPosition(json, y, (jsonTop - overlapTop));
				putPosition(json, height, (jsonHeight + overlapTop));
				updateDefaultStyle(json, marginTop, (overlapTop + "px"));
			}
			if(overlapLeft != null)
			{
				Float jsonLeft = getPosition(json, x);
				Float jsonWidth = getPosition(json, width);
				putPosition(json, x, jsonLeft - overlapLeft);
				putPosition(json, width, jsonWidth + overlapLeft);
				updateDefaultStyle(json, marginLeft, (overlapLeft + "px"));
			}
            if (overlapWidth != null) {
        	  	Float jsonWidth = getPosition(json, width);
		   		putPosition(json, width, jsonWidth + overlapWidth);
            }
		}
	}

	/**
	 * Undoes modifyForOverlap on node, wraps node in a new dummyDiv that takes its position and
	 * sizing styles, and copies per-state visibility settings onto the wrapper and parentnode.
	 * createCanvasView puts the returned wrapper in place of node inside parentnode.
	 */
	public JSONObject overlapOuterJson(JSONObject node, JSONObject parentnode)
	{
		Float nodeOverTop = getPosition(node, overTop);
		Float nodeOverLeft =  getPosition(node, overLeft);
		Float nodeOverWidth = getPosition(node, overWidth);

		// These steps reverse the additions made by modifyForOverlap, so the wrapper gets the
		// original box while the inner node keeps only its size minus the overlap.
		if(nodeOverTop != null)
		{
			putPosition(node, y, (getPosition(node, y) + nodeOverTop));
			putPosition(node, height, (getPosition(node, height) - nodeOverTop));
		}
		if(nodeOverLeft != null)
		{
			putPosition(node, x, (getPosition(node, x) + nodeOverLeft));
			putPosition(node, width, (getPosition(node, width) - nodeOverLeft));
		}
		if(nodeOverWidth != null)
		{
			putPosition(node, width, (getPosition(node, width) - nodeOverWidth));
		}
		// The empty strings in the template are never read, because the position object is
		// replaced below.
		JSONObject newJson = new JSONObject("{\"type\":\"dummyDiv\",\"ui\":{\"value\":{\"position\":{\"start_x\":\"\",\"start_y\":\"\",\"width\":\"\",\"height\":\"\",\"end_x\":\"\",\"single_cell_width\":\"\"},\"style\":{}}},\"children\":[]}");
		// Deep copy through text, so the wrapper's position does not change when node's position
		// changes later.
		JSONObject value = new JSONObject(node.getJSONObject(UI).getJSONObject(VALUE).toString());
		JSONObject splitValues = new JSONObject();
    
		// Moves width, height and the top and left margins from node's default style to the
		// wrapper, and leaves the rest of node's default style in place.
		if(node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style") != null  && node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").has("default") && node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").getJSONObject("default") != null)
		{
			String[] keys = {"width","height","margin_top","margin_left"};
			splitValues = pickKeys(node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").getJSONObject("default"), keys);
	
			JSONObject newstyle = omitKeys(node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").getJSONObject("default"), keys);
			node.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").put("default",newstyle);
		}
		newJson.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").put("default",splitValues);
		newJson.getJSONObject(UI).getJSONObject(VALUE).put(POSITION, value.getJSONObject(POSITION));
		newJson.getJSONArray(CHILDREN).put(node);

		boolean isImage = false;
		// Profile images are never given the CHECK_FIELD_TYPE class.
		String datatype = node.optString("datatype");
		String type = node.optString("type");
		String theme = node.optString("theme",null);
		if(datatype != null)
		{
			isImage = datatype.contains("profileimage") ? true :false;
		}
		boolean checkFieldType = false;
		JSONObject fieldConfig = getParseConfig("CHECK_FIELD_TYPE");
		// CHECK_FIELD_TYPE lists node types or themes; a match appends its class to the parent
		// and, for hidden states, its visiblity_class to node.
		if((fieldConfig != null) && ((fieldConfig.has(type) || (theme != null && fieldConfig.has(theme))) && isImage == false))
		{
			checkFieldType = true;
		}
		JSONObject parentNodeUI = parentnode.optJSONObject(UI);
		JSONObject currentNodeUI = node.optJSONObject(UI);
		JSONObject parentNodeUIValue = null,currentNodeUIValue = null;
		String currentUIClassNames = "", parentNodeUIClassNames = "";
		if(parentNodeUI != null){
			parentNodeUIValue = parentNodeUI.optJSONObject(VALUE);
                	if(parentNodeUIValue != null && parentNodeUIValue.optString("class") != null){
                        	parentNodeUIClassNames = parentNodeUIValue.optString("class");
                	}
        	}
        	if(currentNodeUI != null){
                	currentNodeUIValue = currentNodeUI.optJSONObject(VALUE);
                	if(currentNodeUIValue != null && currentNodeUIValue.optString("class") != null){
                        	currentUIClassNames = currentNodeUIValue.optString("class");
                	}
        	}
        	// The parent's class grows by one space-separated name on each wrapped node that
        	// matches.
        	if(checkFieldType && parentNodeUIValue != null){
                	String holdClassName = " " +  fieldConfig.optString("class");
                	parentNodeUIClassNames = parentNodeUIClassNames + holdClassName;
                	parentNodeUIValue.put("class", parentNodeUIClassNames);
        	}
        
		if(node.has(UI) && node.optJSONObject(UI).has(VALUE) && node.optJSONObject(UI).optJSONObject(VALUE).has("style")){
			boolean isdefaulthidden=false;
			// For every style state of node, the wrapper and parent get at least an entry with the
			// same _order, so each state exists on all three levels; the parent must already have
			// ui.value.style.
			for(String stylekey : node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").keySet()){
				if(!newJson.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").has(stylekey)){
					JSONObject orderObject = new JSONObject();
					orderObject.put("_order",node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).optNumber("_order"));
					newJson.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").put(stylekey, orderObject);
				}
				if(!parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").has(stylekey)){
					JSONObject orderObject = new JSONObject();
					orderObject.put("_order",node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).optNumber("_order"));
					parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").put(stylekey, orderObject);
				}
				// A state flagged _hide_ hides the wrapper in that state; _show_ below sets
				// display block.
				if(node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").has(stylekey) && node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).optBoolean("_hide_")){

					newJson.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("display","none");
				    if(checkFieldType && currentNodeUIValue != null)
				    {
				        String hideClassName = " " +  fieldConfig.optString("visiblity_class");
				        currentNodeUIValue.put("class",currentUIClassNames +hideClassName);
				    }
					
					// For a hidden non-default state, the parent's entry for that state collapses
					// to zero width with no grow and no right or bottom margin, so no gap is left.
					if(!stylekey.equalsIgnoreCase("default")){
						parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("$width","0%");
						parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("margin_right","0");
						parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("margin_bottom","0");
						parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("flex_grow","0");
						parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("$adjust","true");
					}else{
						// A hidden default state is handled after the loop through one extra
						// parent state entry, zcanvas_zcdefaultcontd, with the same collapsing
						// values and $order 999.
						isdefaulthidden=true;
					}
				}
				if(node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").has(stylekey) && node.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).optBoolean("_show_")){
					newJson.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").optJSONObject(stylekey).put("display","block");
				}
			}
			if(isdefaulthidden){
				parentnode.optJSONObject(UI).optJSONObject(VALUE).optJSONObject("style").put("zcanvas_zcdefaultcontd" ,new JSONObject("{"+
				"\"$width\":\"0%\" , "+
				"\"flex_grow\":\"0\" , "+
				"\"margin_right\":\"0%\", "+
				"\"margin_bottom\" : \"0%\", "+
				"\"$adjust\":\"true\", "+
				"\"$order\":\"999\""+
				"}"));
			}
		}

		// $parentclass replaces the parent's whole class, including any name appended from
		// CHECK_FIELD_TYPE above.
		if(node.has(UI) && node.optJSONObject(UI).has(VALUE) && node.optJSONObject(UI).optJSONObject(VALUE).has("$parentclass")){
			parentnode.optJSONObject(UI).optJSONObject(VALUE).put("class",node.optJSONObject(UI).optJSONObject(VALUE).optString("$parentclass"));
		}
		return newJson;
	}

	/**
	 * Builds a dummyDiv wrapper around children with their bounding box as position: children at x
	 * 10 width 30 and x 50 width 20 with tops 5 and 20 and bottoms 25 and 45 give x 10, width 60,
	 * y 5, height 40. cWidth, when given, replaces the width and end_x calculation.
	 */
	public JSONObject createDivJson(JSONObject parentJson, JSONArray children, String divType, String type, Float cWidth)
{
		Float xValue = 0F;
		Float yValue = 0F;
		Float wValue = 0F;
		Float hValue = 0F;

		JSONObject maxNode, minNode;
		// With no children every coordinate stays 0.
		if(children != null && children.length() > 0)
		{
			// tableStructure starts at the parent's x and reaches the rightmost child edge; column
			// takes the parent's full x and width; other types span the children.
			if(type != null && type.equals("tableStructure")){
				xValue = getPosition(parentJson, x);

				maxNode = getMax(children, x, width);
				Float maxx = getPosition(maxNode, x ) + getPosition(maxNode, width );
				wValue = (maxx - xValue);
			}
			else if(divType != null && divType.equals("column")){
				xValue = getPosition(parentJson, x);
				wValue = getPosition(parentJson, width );
			}
			else {
				minNode = getMin(children, x);
				xValue = getPosition(minNode, x );

				maxNode = getMax(children, x, width);
				Float maxx = getPosition(maxNode, x ) + getPosition(maxNode, width );
				wValue = (maxx - xValue);
			}		

			// Vertical extent always spans the children, whatever the div type.
			minNode = getMin(children, y);
			yValue = getPosition(minNode, y );

			maxNode = getMax(children, y, height);
			Float maxy = getPosition(maxNode, y ) + getPosition(maxNode, height );
			hValue = maxy - yValue;
		}
		String divTypeclass = divType;
		// With HTMLCONFIG.DIVTYPE_PREFIX the class becomes prefix-divType, otherwise the div type
		// alone.
		JSONObject htmlconfig = getParseConfig("HTMLCONFIG");
		if( htmlconfig != null && htmlconfig.has("DIVTYPE_PREFIX")){
			divTypeclass =  htmlconfig.optString("DIVTYPE_PREFIX")+ "-" +divType;
		}

		JSONObject json = new JSONObject("{\"type\":\"dummyDiv\",\"ui\":{\"value\":{\"position\":{\"start_x\":\"\",\"start_y\":\"\",\"width\":\"\",\"height\":\"\",\"end_x\":\"\",\"single_cell_width\":\"\"},\"style\":{},\"class\":\""
				+ divTypeclass + "\"}},\"children\":[]}");
		putPosition(json, x, xValue);
		putPosition(json, y, yValue);
		putPosition(json, width, (cWidth != null ? cWidth : wValue));
		putPosition(json, height, hValue);
		putPosition(json, "end_x", (xValue + (cWidth != null ? cWidth : wValue)));
		// The given array itself becomes the div's children, so later changes through either
		// reference show in both.
		json.put(CHILDREN, (children != null ? children : new JSONArray()));
		json.put("div_type", (divType != null ? divType : "column"));
		json.put("type", (type != null ? type : "dummyDiv"));
		JSONObject defaultstyle = new JSONObject();
		json.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").put("default", defaultstyle);
		
		// A single child passes on its fixing: fixed or a profile image wins over fixed_width,
		// which wins over fixed_height.
		if(children != null && children.length() == 1)
		{
			JSONObject component = children.getJSONObject(0);
			boolean isImage=false;
			String datatype = component.optString("datatype");
			if(datatype != null)
			{
				isImage = datatype.contains("profileimage") ? true: false;
			}

			JSONObject componentUI = component.getJSONObject(UI).getJSONObject(VALUE);
			if((componentUI.has("fixed") && componentUI.getBoolean("fixed")) || isImage){
				json.getJSONObject(UI).getJSONObject(VALUE).put("fixed",true);
			}
			else if(componentUI.has("fixed_width") && componentUI.getBoolean("fixed_width")){
				json.getJSONObject(UI).getJSONObject(VALUE).put("fixed_width",true);
			}
			else if(componentUI.has("fixed_height") && componentUI.getBoolean("fixed_height")){
				json.getJSONObject(UI).getJSONObject(VALUE).put("fixed_height",true);
			}
			defaultstyle.put("display", "flex");
			defaultstyle.put("flex_direction", "column");
		}
		else if(json.optString("div_type").equals("row"))
		{
			// Row divs stack their content vertically and column divs place it side by side.
			defaultstyle.put("display", "flex");
			defaultstyle.put("flex_direction", "column");
		}
		else if(json.optString("div_type").equals("column"))
		{
			defaultstyle.put("display", "flex");
			defaultstyle.put("flex-direction", "row");
		}

		return json;
	}

	/**
	 * Sets margins for json's children from their positions, choosing the layout by the first
	 * child's div_type. For row children, placed side by side, it sets top margins, the gap to the
	 * next child as a right margin, and the first and last edge margins; for other children,
	 * stacked, it sets the gap to the next child as a bottom margin on that child's own row
	 * children.
	 */
	public void setMargin(JSONObject json, String viewType)
	{
		JSONArray nodes = json.getJSONArray(CHILDREN);
		Float rowTop = getPosition(json, y);

		// A negative container top is treated as 0 for the absolute top margin below.
		if(rowTop < 0)
		{
			rowTop = 0F;
		}
		int nodeslen = nodes.length();
		// min_left is cut to an int and defaults to 0; extendWidth sets it to 1 in right-to-left
		// mode.
		int jsonMinLeft = (int) ((getPosition(json, "min_left") != null) ? getPosition(json, "min_left") : 0);
		Float jsonWidth = getPosition(json, width);
		// list_type_width, when present, replaces the position width in every percentage below.
		if(json.getJSONObject(UI).getJSONObject(VALUE).has("list_type_width"))
		{
			jsonWidth = json.getJSONObject(UI).getJSONObject(VALUE).getFloat("list_type_width");
		}
		Float jsonEndX;
		// For a component the container's own start_x is not added to its width to give the right
		// edge.
		if(json.optString("type").equals("component"))
		{
			jsonEndX = jsonWidth;
		}
		else
		{
			jsonEndX = jsonWidth + getPosition(json, x);
		}
		// Returns only after the width values are read, so a container with no children still
		// needs a position width.
		if(nodeslen == 0)
		{
			return;
		}
		Float mLeftper, cNodeTopStart, nNodeTopStart, cNodeBottomEnd;
		Float  nNodeLeftStart, cNodeRightEnd;
		JSONObject cNode = null, nNode = null;
		// Every child is treated as its first child's type.
		String type = nodes.getJSONObject(0).optString("div_type");
		JSONObject mmobj;
		mmobj = getMin(nodes, y);
		Float minTopY = getPosition(mmobj, y );
		for (int i = 0; i < nodeslen; i++)
		{
			cNode = nodes.getJSONObject(i);
			nNode = null;

			if (i + 1 < nodeslen)
			{
				nNode = nodes.getJSONObject(i + 1);
			}

			JSONObject cNodeStyle = cNode.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style");
			if(cNodeStyle != null && !cNodeStyle.has("default"))
			{
				cNodeStyle.put("default", new JSONObject());
			}

			if (type.equals("row"))
			{
				cNodeRightEnd = getPosition(cNode, x ) + getPosition(cNode, width );
				cNodeTopStart = getPosition(cNode, y );
				// Within a row, the top margin is the distance below the topmost child, except in
				// pagecomponent and view containers; relatedlist views also give the topmost child
				// a 0px margin.
				if(((cNodeTopStart > minTopY) || ((cNodeTopStart >= minTopY) && viewType.equals("relatedlist"))) && !(json.optString("type").equals("pagecomponent") || json.optString("type").equals("view") )) 
				{
					updateDefaultStyle(cNode, marginTop, (cNodeTopStart - minTopY) + "px");
				}
				else
				{
					// Otherwise a child lying lower than the container top gets its absolute
					// start_y as top margin, except in component and static_content containers.
					if(cNodeTopStart > rowTop && !(json.optString("type").equals("component") || json.optString("type").equals("static_content")))
					{
						updateDefaultStyle(cNode, marginTop, cNodeTopStart + "px");
					}
				}
				if (nNode != null)
				{
					nNodeLeftStart = getPosition(nNode, x);
					Float marginVal = nNodeLeftStart - cNodeRightEnd;
					// Gaps over 100px become a share of the usable width: a 150px gap in a 1000px
					// container with min_left 0 gives "15%", while a 40px gap stays "40px".
					if (marginVal > 100)
					{
						Float marginPer = (marginVal / (jsonWidth - jsonMinLeft)) * 100;
						updateDefaultStyle(cNode, marginRight, marginPer + "%");
					}
					else
					{
						updateDefaultStyle(cNode, marginRight, marginVal + "px");
					}
				}
				// The first child's left margin is its offset inside the container: container x
				// 100, width 800, child x 180 gives "10%".
				if (i == 0 && !(json.optString("type").equals("component") || json.optString("type").equals("relatedlist") || json.optString("type").equals("static_content")))
				{
					mLeftper = ((getPosition(cNode, x) - getPosition(json, x)) / jsonWidth) * 100 ;
					updateDefaultStyle(cNode, marginLeft, mLeftper+"%");
				}
				// The last child's right margin is the space left to the container's right edge,
				// as a percentage of its width.
				if (nNode == null)
				{
					Float marginPer = (((jsonEndX - cNodeRightEnd)/ jsonWidth) * 100);
					updateDefaultStyle(cNode, marginRight, marginPer + "%");
				}
			}
			else
			{
				// For stacked children the gap from this child's bottom to the next child's top
				// goes onto this child's own row children, not onto the child.
				cNodeBottomEnd = (getPosition(cNode, y)) + (getPosition(cNode, height));

				if (nNode != null)
				{
					nNodeTopStart = (getPosition(nNode, y));
					String childmarginbottom = nNodeTopStart-cNodeBottomEnd+"px";

					JSONArray childrows = cNode.optJSONArray("children"); 
					if(childrows != null)
					{
						int childrowlen = childrows.length();
						for(int ix = 0; ix < childrowlen; ix++)
						{
							JSONObject currentrow = childrows.getJSONObject(ix);
							if(currentrow != null)
							{
								String currenttype = currentrow.optString("div_type");
								if(currenttype != null && currenttype.equals("row"))
								{
									updateDefaultStyle(currentrow,marginBottom,childmarginbottom);
								}
							}
						}
					}
				}
			}
			// In pagecomponent and view containers the first child's left margin is start_x
			// divided by width, overwriting any value set above.
			if((viewType != null) && (viewType.equals("pagecomponent") || viewType.equals("view")) && i == 0)
			{
				mLeftper = ((getPosition(cNode, x)) / jsonWidth) * 100 ;
				updateDefaultStyle(cNode, marginLeft, mLeftper+"%");
			}
		}
	}

	/**
	 * Widens stretchable children of json until they reach their neighbour or the container edge,
	 * after storing their old width, and adds marker classes for static titles and for nodes with
	 * little room below. Positions are changed in place, so later grouping sees the widened boxes.
	 */
	public void extendWidth(JSONObject json){
		JSONArray allNodeJsons = json.getJSONArray(CHILDREN);
		int nodeJsonsLen = allNodeJsons.length();
		String moduleName = json.optString("type");
		for(int i = 0; i < nodeJsonsLen; i++)
		{
			JSONObject eachNodesJson = allNodeJsons.getJSONObject(i);
			// fixed in ui.value stops stretching for this node.
			boolean checkFixed = eachNodesJson.getJSONObject(UI).getJSONObject(VALUE).optBoolean("fixed");
			boolean isImage = false;
			String datatype = eachNodesJson.optString("datatype");
			String type = eachNodesJson.optString("type");
			String theme = eachNodesJson.optString("theme");
                        JSONObject currentUI = eachNodesJson.optJSONObject(UI);
			JSONObject currentUIValue = null;
			String currentUIClassNames = "";
			if(currentUI != null){
				currentUIValue = currentUI.optJSONObject(VALUE);
				if(currentUIValue != null && currentUIValue.optString("class") != null){
					currentUIClassNames = currentUIValue.optString("class");
				}
			}
			boolean isStaticTitle = false;
			// A Static Text theme counts as a system title only when its class already contains
			// zc_disabled.
			if(theme != null && theme.equalsIgnoreCase("Static Text"))
                	{
                        	isStaticTitle = currentUIClassNames.contains("zc_disabled") ? true : false;
			}
                        if(isStaticTitle){
                                currentUIValue.put("class",currentUIClassNames + " zc-system-title");
                        }
			// Merge fields keep their old width under actual-width rather than original_width.
			boolean isMergeComponent = (mergeField).equals(theme)? true:false;
			if(datatype != null)
			{
				isImage = datatype.contains("profileimage") ? true: false;
			}
			// Types listed in DEFAULT_FIXED_BY_TYPE are never stretched.
			JSONObject defaultfixedconfig = getParseConfig("DEFAULT_FIXED_BY_TYPE");
			boolean isdefaultfixed = false;
			if(defaultfixedconfig != null && defaultfixedconfig.has(type)){
				isdefaultfixed = true;
			}
			boolean checkbottomSpace = false;
			// CHECK_BOTTOM_SPACE types, other than images and static titles, get its class when
			// the gap below them is under min_bottom_space, 20 by default.
			JSONObject bottomSpaceConfig = getParseConfig("CHECK_BOTTOM_SPACE");
			if(bottomSpaceConfig != null && (bottomSpaceConfig.has(type) && isImage == false && isStaticTitle == false)){
				checkbottomSpace = true;
			}
			if(checkbottomSpace)
			{
					// Only the nearest node below is returned, or null when none overlaps
					// horizontally.
					JSONArray bottomNodes = getTopBottomDisturb(allNodeJsons, eachNodesJson, "bottom", true);	
					float elmEY = getPosition(eachNodesJson, y) + getPosition(eachNodesJson, height); 
					float distY,bottomDist = 0;
					int bottomSpaceThreshold = 20;
					if(bottomSpaceConfig.has("min_bottom_space")){
						bottomSpaceThreshold = bottomSpaceConfig.optInt("min_bottom_space");
					}
					if(bottomNodes != null && bottomNodes.length() > 0){
						JSONObject bottomNode = bottomNodes.getJSONObject(0);
						if(bottomNodes.length() > 1){
							bottomNode = getMin(bottomNodes, y);
						}
						distY = getPosition(bottomNode, y);
						// Node bottom at 120 and next node top at 130 gives a 10px gap, under the
						// default threshold of 20.
						bottomDist = distY - elmEY;
					}

					// With nothing below, the gap runs to the container height.
					if(bottomNodes == null){
						bottomDist = getPosition(json, height) - elmEY;
					}
					if(bottomDist < bottomSpaceThreshold && currentUIValue != null){
						String holdClassName = " " + bottomSpaceConfig.optString("class");
						currentUIValue.put("class", currentUIClassNames + holdClassName);
					}

               		}
			// Images, actions, buttons, Canvas Button themes, system nodes, fixed or default-fixed
			// nodes and components other than static titles and merge fields keep their width.
			if (!(isImage || type.equals("action") || theme.equals("Canvas Button") ||type.equals("button") || (type.equals("component") && !(isStaticTitle || isMergeComponent)) || type.equals("system") || checkFixed || isdefaultfixed))
			{
				if(isMergeComponent){
					putPosition(eachNodesJson, "actual-width", getPosition(eachNodesJson, width));
				}else{
					putPosition(eachNodesJson, "original_width", getPosition(eachNodesJson, width));
				}
				Float nextNodeStartX=0F,newWidth,eachNodeJsonStartX = getPosition(eachNodesJson, x);
				Float eachNodeJsonEndX = getPosition(eachNodesJson, x) + getPosition(eachNodesJson, width);
				// In left-to-right mode the match is the overlapping node with the smallest
				// start_x among those reaching past this node's right edge.
				JSONArray nextNode = getLeftRightDisturb(allNodeJsons, eachNodesJson, "right", true);
				if(isRTL)
				{
					// In right-to-left mode every node ending left of this one is returned.
					nextNode = getLeftRightDisturb(allNodeJsons, eachNodesJson, "left", false);
				}
				if(nextNode != null && nextNode.length() > 0)
				{
					if(isRTL)
					{
						JSONObject prevNode = nextNode.getJSONObject(0);
						if(nextNode.length() > 1)
						{
							// The left neighbour is the one with the largest start_x, and its
							// right edge becomes the stretch target.
							prevNode = getMax(nextNode, x);
						}
						nextNodeStartX = getPosition(prevNode, x) + getPosition(prevNode, width);
						// Grows leftward and keeps a 2px gap: neighbour edge 100 and node x 150
						// width 50 gives x 102 width 98, with the right edge still at 200.
						if(nextNodeStartX < eachNodeJsonEndX)
						{
							Float extendWidth = eachNodeJsonStartX - nextNodeStartX;
							newWidth = extendWidth + getPosition(eachNodesJson, width);
							putPosition(eachNodesJson, width, newWidth - 2);
							putPosition(eachNodesJson, x, nextNodeStartX + 2);
						}
					}
					else
					{
						nextNodeStartX = getPosition(nextNode.getJSONObject(0), x);
						// Grows rightward to 1px before the next node: node x 10 width 50 and next
						// node at 100 gives width 89.
						if(nextNodeStartX > eachNodeJsonEndX)
						{
	
							newWidth = nextNodeStartX - eachNodeJsonStartX;
							putPosition(eachNodesJson, width, (newWidth - 1));
						}
					}
				}
				else if(isRTL)
				{
					// With nothing to the left, the node stretches to x 1 and keeps its right
					// edge: x 40 width 60 becomes x 1 width 99; the container's min_left becomes
					// 1.
					newWidth = eachNodeJsonStartX + getPosition(eachNodesJson, width);
					putPosition(eachNodesJson, width, newWidth - 1);
					putPosition(eachNodesJson, x, 1F);
					putPosition(json, "min_left", 1F);
				}
				else
				{
					// The container's default style, or an empty one, supplies the right padding
					// to stop at.
					JSONObject nodeStyle = json.getJSONObject(UI).getJSONObject(VALUE).has("style") ? json.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").has("default")? json.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style").getJSONObject("default") : new JSONObject() : new JSONObject();
					JSONObject allSidePadding = splitStyle(nodeStyle, "padding");

					Float componentWidth = getPosition(json, width);
					if(json.getJSONObject(UI).getJSONObject(VALUE).has("list_type_width"))
					{
						componentWidth =  json.getJSONObject(UI).getJSONObject(VALUE).getFloat("list_type_width");
					}
					Float componentEndX = getPosition(json, x) + componentWidth - allSidePadding.getInt("right");
					// Treats the node's start_x as relative to the container: width 500, right
					// padding 10 and node x 100 give a new width of 390.
					Float eachNodeStartX = getPosition(json, x) + eachNodeJsonStartX;
					newWidth = componentEndX - eachNodeStartX;
					putPosition(eachNodesJson, width, newWidth);
                }
			}
		}
	}

	/**
	 * Removes only the first element equal to selectedJson; org.json objects compare by identity,
	 * so a copy with the same content is not removed.
	 */
	public void removeSameJsons(JSONArray allJsons, JSONObject selectedJson)
	{
		int alljsonlen = allJsons.length();
		for(int i = 0; i < alljsonlen; i++)
		{
			if(allJsons.getJSONObject(i).equals(selectedJson))
			{
				allJsons.remove(i);
				return;
			}
		}
	}

	/**
	 * Removes each listed object from allJsons in turn; a listed object that is not there leaves
	 * allJsons as it was.
	 */
	public void removeSameJsons(JSONArray allJsons, JSONArray selectedJson)
	{
		int selectedJsonlen = selectedJson.length();
		for(int j = 0; j < selectedJsonlen; j++)
		{
			removeSameJsons(allJsons, selectedJson.getJSONObject(j));
		}
	}

	/**
	 * Bubble sort in place by one position key, ascending; equal keys keep their order because
	 * only a strictly greater key swaps. The argument array itself is returned.
	 */
	public JSONArray sortPosition(JSONArray jsonArray, String key)
	{
		int jsonlength = jsonArray.length();

		for(int i=0 ; i<jsonlength ; i++) {
			for(int j=1; j<(jsonlength-i) ; j++) {
				if(getPosition(jsonArray.getJSONObject(j-1), key) > (getPosition(jsonArray.getJSONObject(j), key))) {
					JSONObject temp = jsonArray.getJSONObject(j-1);
					jsonArray.put(j-1,jsonArray.getJSONObject(j));
					jsonArray.put(j, temp);
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Appends after the group's existing children, so callers clear the children first to get only
	 * the sorted order.
	 */
	public void pushChildren(JSONArray innerChildOrder, JSONObject group)
	{
		int innerchildlen = innerChildOrder.length();
		for(int i = 0; i < innerchildlen; i++)
		{
			group.getJSONArray("children").put(innerChildOrder.get(i));
		}
	}

	//Method for Parsing Custom Fields to be rendered in Canvas
	public JSONObject splitParse (JSONObject json , boolean fromPreview , JSONObject parseTechnique){
		// Lays out only the children of children[0] whose type equals SPLIT_THEME. Each one is
		// typed "component" for the call so that getCanvasJson lays it out with the instance's
		// parse config; one that fails layout is kept as it was.
		JSONArray tableChildren = new JSONArray();
		// A config without SPLIT_THEME gives an empty theme, which matches only children with an
		// empty or missing type.
		String theme = parseTechnique.optString("SPLIT_THEME");
		//Safety Check For Custom Column Fields
		if(json.has("children") && json.getJSONArray("children").length() >= 1){
			// The split targets the children of the first child, the table that the Canvas Data
			// Table branch wraps.
			tableChildren = json.optJSONArray("children").optJSONObject(0).optJSONArray("children");
			JSONArray newchildren = new JSONArray();
			if(tableChildren != null){
				int childlen = tableChildren.length();
				for(int i=0; i < childlen; i++){
					JSONObject currentchild = tableChildren.getJSONObject(i);
					//Check for Custom Column and parse only Canvas view elements
					if(theme.equals(currentchild.optString("type"))){
						// Copy taken before the type change, so a failed layout restores the child
						// as given.
						JSONObject unparsedchild = new JSONObject(currentchild.toString());
						try{
							currentchild.put("type" , "component");
							// Passing a null config skips the PARSING_TYPE check, so the nested
							// call lays the child out instead of splitting again.
							currentchild = getCanvasJson(currentchild, fromPreview, null, isRTL);
							currentchild.put("type" , theme);
						}
						catch(Exception e){
							LOGGER.log(Level.SEVERE, "CustomizationView: Exception while parsing table children view json", e);
							currentchild = unparsedchild;
						}
					}
					newchildren.put(currentchild);
				}
				// The rebuilt array keeps the original order, with laid-out children in place of
				// their originals.
				json.optJSONArray("children").optJSONObject(0).put("children", newchildren);
			}
		}

		return json;
	}

	/**
	 * Uses no preview and no config; isRTL keeps any earlier true value because getCanvasJson
	 * never turns it off.
	 */
	public JSONObject getCanvasJson(JSONObject json) throws Exception
	{
		return getCanvasJson(json, false);
	}

	/**
	 * Same as the four-argument form with no config and left-to-right requested.
	 */
	public JSONObject getCanvasJson(JSONObject json, boolean fromPreview) throws Exception
	{
		return getCanvasJson(json,fromPreview,null);
	}

	/**
	 * Left-to-right requested, but an instance already in right-to-left mode stays there.
	 */
	public JSONObject getCanvasJson(JSONObject json, boolean fromPreview, JSONObject parseConfig) throws Exception
	{
		return getCanvasJson(json, fromPreview, parseConfig, false);
	}

	/**
	 * Lays out json in place and recurses into its children, returning json, the split result, or
	 * position details when the repeat limit is hit in preview. Exceptions thrown by layout
	 * propagate, except in the title, footer and split sections, which fall back to unlaid copies.
	 */
	public JSONObject getCanvasJson(JSONObject json, boolean fromPreview , JSONObject parseConfig, boolean isRtl) throws Exception
	{	
		// Only the first call snapshots the input, so the logged copy is always the top-level
		// layout.
		if(rawJsonCnt == 1 && unparsedJson.length() == 0){//unparsedJson stores the original JSON
			unparsedJson = new JSONObject(json.toString());
		}
		if(isRtl){
			isRTL = isRtl;
		}
		rawJsonCnt++;
		// isPreview is overwritten on each call, including nested ones.
		isPreview = fromPreview;
		String type = json.optString("type");
		boolean relatedlist = json.optBoolean("related_list");
		boolean isUnparsableComponent = false ;
		String theme = json.optString("theme");

		if(parseConfig != null){
			this.parseConfig = parseConfig;


			//Get skipable Components List for parsing
			JSONObject componentlist = getParseConfig("SKIPPABLE_COMPONENTS");

			//Check if current theme is in skipable components or not
			if(componentlist != null && componentlist.has(theme)){
				// Skippable themes are walked but never laid out as a component.
				isUnparsableComponent = true ;
			}


 			//Get current type of parsing needed
			JSONObject parsingTechnique = getParseConfig("PARSING_TYPE");

			//Check if custom parsing(field parsing) needed or not
			if(parsingTechnique != null && ("PARSING_TYPE".equals(parsingTechnique.optString("key")) && parsingTechnique.has("SPLIT_THEME"))){
				// Split parsing replaces normal layout entirely for this json.
				return splitParse(json, fromPreview , parsingTechnique);
			}
			
		}

		// Immediate Parsing for Canvas Static  Datatable - Passing static parse technique

		if("Canvas Data Table".equals(theme)){
				// A Canvas Data Table lays out only its custom_column children, wrapped so
				// splitParse finds the table as children[0]; a lenient object literal is enough
				// for the org.json parser.
				JSONObject staticParseTechnique = new JSONObject();
				staticParseTechnique.put("SPLIT_THEME", "custom_column");
				JSONObject wrappedjson = new JSONObject("{children:[]}");
				wrappedjson.optJSONArray("children").put(json);
				return splitParse(wrappedjson, fromPreview , staticParseTechnique);
		}

		// json must have a children array or getJSONArray throws.
		int childlen = json.getJSONArray("children").length();
		if(childlen > 0) {
				// Container types laid out here are pagecomponent, view, relatedlist,
				// static_content, and component unless it is skippable, marked related_list, or
				// themed Tab Layout, MERGEFIELD or Canvas Button.
				if(type.equals("pagecomponent") || (type.equals("component") && !isUnparsableComponent && !relatedlist && (!theme.equals("Tab Layout") && !theme.equals("MERGEFIELD") && !theme.equals("Canvas Button"))) || type.equals("relatedlist") || type.equals("view") || type.equals("static_content"))
				{
					// createCanvasView changes json in place; its return value only matters when
					// the repeat limit is hit in preview.
					JSONObject jsonData = createCanvasView(json, "row");
					if(isPreview && jsonCnt > 2)
					{
						if(jsonData != null)
						{
							json = jsonData;
						}
						return json;
					}
				} else	if(type.equals("component") && theme.equals("MERGEFIELD")){
					// Stretched once: a second pass would overwrite original_width with the new width.
					extendWidth(json);
					// A merge field's children are not visited.
					return json;
				} else if(theme.equals("Grid Layout") && type.equals("component")) {
					extendWidth(json);
					gridComponentHandler(json);
				}
	
				// After layout the children are the new groups; dummyDiv is not a layout type, so
				// these are only walked until real containers are reached.
				int innerNodeLength = json.getJSONArray("children").length();
				for(int j = 0; j < innerNodeLength; j++)
				{
					JSONObject innerjson = json.getJSONArray("children").getJSONObject(j);
					// An all-fields tab moves its section styles into allfieldstabstyle and clears
					// its children, then lays out each section's title and footer as rows.
					if(innerjson != null && innerjson.optJSONObject(UI) != null &&  innerjson.getJSONObject(UI).optJSONObject("allfieldstabstyle") != null){
						translateAllFields(innerjson);
						JSONObject allfieldstabstyle = innerjson.getJSONObject(UI).optJSONObject("allfieldstabstyle");
						for(String sectionui : allfieldstabstyle.keySet()){
							JSONObject titleobj = allfieldstabstyle.getJSONObject(sectionui).optJSONObject("titlesection");
							if(titleobj != null){
								JSONObject titleprocessed = null;
								JSONObject unparsedtitle = new JSONObject(titleobj.toString());
								try{
									titleprocessed = createCanvasView(titleobj, "row");
								}catch(Exception e){
									LOGGER.log(Level.SEVERE, "CustomizationView: Exception while parsing all fields title section view json", e);
									titleprocessed = unparsedtitle;
								}
								allfieldstabstyle.getJSONObject(sectionui).put("titlesection", titleprocessed);
							}

							JSONObject footerobj = allfieldstabstyle.getJSONObject(sectionui).optJSONObject("footersection");
							if(footerobj != null){
								JSONObject footerprocessed = null;
								JSONObject unparsedfooter = new JSONObject(footerobj.toString());
								try{
									footerprocessed = createCanvasView(footerobj, "row");
								}catch(Exception e){
									LOGGER.log(Level.SEVERE, "CustomizationView: Exception while parsing all fields footer section view json", e);
									footerprocessed = unparsedfooter;
								}
								allfieldstabstyle.getJSONObject(sectionui).put("footersection", footerprocessed);
							}

						}
					}
					// Nested results are ignored unless the repeat limit was reached in preview,
					// when they are returned at once.
					JSONObject extraDetails = getCanvasJson(innerjson, fromPreview, parseConfig, isRtl);
					if(isPreview && jsonCnt > 2)
					{
						return extraDetails;
					}
				}
				return json;
		}
		return json;
	}

	/**
	 * Groups json's children into bands, alternating direction on each level: "row" gathers
	 * vertical bands into row divs and recurses with "column", which gathers horizontal bands into
	 * column divs. The resulting groups replace json's children, sorted, and margins are set
	 * unless SKIP_MARGIN lists the view type. Children are consumed from json's own array during
	 * grouping.
	 */
	public JSONObject createCanvasView(JSONObject json, String type) throws Exception
	{
		String viewType = json.optString("type");
		JSONArray allJsons = json.getJSONArray("children");
		JSONArray allDisturbNodes = new JSONArray();
		JSONObject outerjson;
		JSONObject posDetails = new JSONObject();

		// Padding must be read before stretching in left-to-right mode, since extendWidth uses it;
		// right-to-left mode sets it after.
		if(viewType.equals("component") && !isRTL)
		{
			setPaddingNew(json);
		}

		// Groups made here are not adjusted again, since their children were already stretched and
		// shifted at the parent level and both changes add to positions.
		if(!viewType.equals("dummyDiv"))
		{
			// Overlap shifts run before stretching in right-to-left mode and after it in
			// left-to-right mode.
			if(isRTL){
				modifyForOverlap(json);
			}
			extendWidth(json);
			if(!isRTL)
			{
				modifyForOverlap(json);
			}
		}

		if(viewType.equals("component") && isRTL)
		{
			setPaddingNew(json);
		}

		// No increment: each pass removes the chosen node and its band from allJsons, so index 0
		// is always the next node to place and the loop ends when the array is empty.
		for(int i = 0; i < allJsons.length(); )
		{
			JSONObject selectedJson = allJsons.getJSONObject(i);
			JSONArray split;
			JSONObject group;
			if(type != null && type.equals("row"))
			{
				JSONObject split_data = new JSONObject();
				// The vertical band: nodes sharing horizontal extent with the selected node,
				// followed through chains.
				split = getTopBottomDisturbAll(allJsons, selectedJson);
				JSONArray splitclone;
				// Copy so the band test cannot remove anything from split or allJsons.
				if(split.length() > 1)
				{
					splitclone = new JSONArray(split.toString());
					split_data = new JSONObject(decideAlgorithm(splitclone, "column"));
				}
				// When the band is also one full horizontal band the nodes form a grid, so they go
				// back and only the nodes directly above or below the selected node are taken.
				if(split_data.has("table") && split_data.getBoolean("table"))
				{
					int splitLen = split.length();
					for(int ind = 0; ind < splitLen; ind++)
					{
						JSONObject splitObj = split.getJSONObject(ind);
						allJsons.put(splitObj);
					}
					split = getTopBottomDisturb(allJsons, selectedJson, null, false);
					removeSameJsons(allJsons, selectedJson);
					removeSameJsons(allJsons, split);
					split.put(selectedJson);
				}

				// The band becomes a row div sized to its bounding box.
				group = createDivJson( json , split , "row" , null , null ) ;

				// Several nodes in the band are split again in the other direction; a single node
				// is wrapped instead.
				if(group.has("children") && group.getJSONArray("children").length() > 1)
				{
					JSONArray currJson = group.getJSONArray("children");
					int currJsonLen = currJson.length();
					// Preview compares zcanvasId, componentid and tempId; the other mode compares
					// componentid and tempId only.
					if(isPreview){
						int preview_flag = 1;
						// With ids recorded and sizes that fit, each child's id is looked up in
						// the list for its id kind; the first miss ends the check.
						if ((prevCanvasIdArray.size()> 0 || prevTempIdArray.size() > 0) && ((currJsonLen == prevCanvasIdArray.size()) || (currJsonLen > prevCanvasIdArray.size() || currJsonLen >= prevTempIdArray.size()) && (currJsonLen == prevCanvasIdArray.size()+prevCompIdArray.size()+prevTempIdArray.size()))){
							int previewId_cnt = 0;
							preview_flag = 0;
							for(int ind = 0 ; ind < currJsonLen; ind ++){
								String previewId = null;
								int isSamePreviewId = -1;
								if(currJson.getJSONObject(ind).opt("zcanvasId") != null){
									previewId = (currJson.getJSONObject(ind).get("zcanvasId")).toString();
									isSamePreviewId = prevCanvasIdArray.indexOf(previewId);
								}
								else if(currJson.getJSONObject(ind).opt("componentid") != null){
									Long compId = Long.parseLong((currJson.getJSONObject(ind).get("componentid")).toString());
									isSamePreviewId = prevCompIdArray.indexOf(compId);
								}
								else if(currJson.getJSONObject(ind).opt("tempId") != null){
                                    String tempId = (currJson.getJSONObject(ind).get("tempId")).toString();
                                    isSamePreviewId = prevTempIdArray.indexOf(tempId);
                                }
								if(isSamePreviewId == -1){
									preview_flag =1;
									break;
								}
								else{
									previewId_cnt ++;
								}
							}
							// All checked ids matched and their count equals a recorded list's
							// size, so this group repeats the last one and the repeat counter
							// rises.
							if((previewId_cnt > 0 ) && (previewId_cnt == prevCanvasIdArray.size() || previewId_cnt == prevTempIdArray.size())){
								jsonCnt ++;
							}
							if(preview_flag == 1){
								prevCanvasIdArray = new ArrayList<>();
								prevTempIdArray = new ArrayList<>();
							}
						}
						// For a new grouping, this group's ids are recorded; a child with no id
						// gets a random tempId so it can be matched next time.
						if(preview_flag ==1){
							prevCanvasIdArray = new ArrayList<>();
							prevTempIdArray = new ArrayList<>();
							for(int ind = 0; ind < currJsonLen; ind++){
								String previewId = null;
								if(currJson.getJSONObject(ind).opt("zcanvasId") != null){
									previewId = (currJson.getJSONObject(ind).get("zcanvasId")).toString();
									prevCanvasIdArray.add(previewId);
								}
								else if(currJson.getJSONObject(ind).opt("componentid") != null){
									Long compId = Long.parseLong((currJson.getJSONObject(ind).get("componentid")).toString());
									prevCompIdArray.add(compId);
								}
								else if(currJson.getJSONObject(ind).opt("tempId") != null){
                                    String tempId = (currJson.getJSONObject(ind).opt("tempId")).toString();
                                    prevTempIdArray.add(tempId);
                                }
								else{
									String tempId = CustomizedViewParser.getRandomID();
									currJson.getJSONObject(ind).put("tempId",tempId);
								}
							}
						}
					}
					else{
						int comp_flag = 1;
						if(prevCompIdArray.size() > 0 && (currJsonLen == prevCompIdArray.size())){
							int compId_cnt = 0;
							comp_flag = 0;
							for(int ind = 0; ind < currJsonLen; ind++){
								int isSameCompId = -1;
								if(currJson.getJSONObject(ind).opt("componentid") != null){
									Long compId = Long.parseLong((currJson.getJSONObject(ind).get("componentid")).toString());
									isSameCompId = prevCompIdArray.indexOf(compId);
								}
								else if(currJson.getJSONObject(ind).opt("tempId") != null){
                                    String tempId = (currJson.getJSONObject(ind).get("tempId")).toString();
                                    isSameCompId = prevTempIdArray.indexOf(tempId);
                                }
								if(isSameCompId == -1){
									comp_flag =1;
									break;
								}
								else{
									compId_cnt ++;
								}
							}
							if((compId_cnt > 0) && (compId_cnt == prevCompIdArray.size() || compId_cnt == prevTempIdArray.size())){
							jsonCnt ++;
							}
							if(comp_flag == 1){
								prevCompIdArray = new ArrayList<>();
								prevTempIdArray = new ArrayList<>();
							}
						}
						if(comp_flag == 1){
							prevCompIdArray = new ArrayList<>();
							prevTempIdArray = new ArrayList<>();
							for(int ind = 0; ind < currJsonLen; ind ++){
								if(currJson.getJSONObject(ind).opt("componentid") != null){
									Long compId = Long.parseLong((currJson.getJSONObject(ind).get("componentid")).toString());
									prevCompIdArray.add(compId);
								}
								else if(currJson.getJSONObject(ind).opt("tempId") != null){
                                    String tempId = (currJson.getJSONObject(ind).get("tempId")).toString();
                                    prevTempIdArray.add(tempId);
                                }
								else{
									String tempId = CustomizedViewParser.getRandomID();
									currJson.getJSONObject(ind).put("tempId",tempId);
								}
							}
						}
					}
					// Past two repeats: the group's box is kept with zcanvas_overlap and the
					// original input is logged; preview leaves the loop, other callers get a
					// RuntimeException carrying the box as JSON.
					if(jsonCnt > 2){
						JSONObject pos = group.getJSONObject(UI).getJSONObject(VALUE).getJSONObject(POSITION);
						JSONObject extraDetails = new  JSONObject();
						extraDetails.put("width",pos.get("width"));
						extraDetails.put("height",pos.get("height"));
						extraDetails.put("start_x",pos.get("start_x"));
						extraDetails.put("start_y",pos.get("start_y"));
						posDetails.put(POSITION,extraDetails);
						posDetails.put("zcanvas_overlap", true);
						LOGGER.log(Level.SEVERE, "Maximum CallStack Json : Error while parsing CanvasView JSON ::: {0}", unparsedJson);
						if(isPreview){
							break;
						}
						else{
							throw new RuntimeException(posDetails.toString());
						}
					}
					// Splits the band into horizontal bands, then stores them back sorted from top
					// to bottom.
					JSONObject innerChildrensOuter = createCanvasView(group,"column");
					if(isPreview && jsonCnt > 2)
					{
						return innerChildrensOuter;
					}
					JSONArray innerChildrens = innerChildrensOuter.getJSONArray("children");
					JSONArray innerChildOrder = sortPosition(innerChildrens, y);
					group.put("children", new JSONArray());
					pushChildren(innerChildOrder, group);
				}
				else
				{
					// A lone node is wrapped by overlapOuterJson, which moves its outer sizing and
					// margins to the wrapper.
					JSONObject node = group.getJSONArray("children").getJSONObject(0);
					JSONObject groupChild = overlapOuterJson(node,group);
					group.put("children", new JSONArray().put(groupChild));
				}		
			}
			else
			{
				JSONObject rowSplit = new JSONObject();
				// The horizontal band: nodes sharing vertical extent with the selected node,
				// followed through chains.
				split = getLeftRigthDisturbAll(allJsons, selectedJson);
				JSONArray splitclone;
				if(split.length() > 1)
				{
					splitclone = new JSONArray(split.toString());
					rowSplit = new JSONObject(decideAlgorithm(splitclone, "row"));
				}
				// Grid case with roles swapped: only the nodes directly to the left or right of
				// the selected node are taken.
				if(rowSplit.has("table") && rowSplit.getBoolean("table"))
				{	
					int splitlen = split.length();
					for(int ind = 0; ind < splitlen; ind++){
						JSONObject splitObj = split.getJSONObject(ind);
  						allJsons.put(splitObj);	
					}
					split = getLeftRightDisturb(allJsons, selectedJson, null, false);
					removeSameJsons(allJsons, selectedJson);
					removeSameJsons(allJsons,split);
					split.put(selectedJson);
				}
				group = createDivJson(json, split, "column", null, null);
				// Even a single-node column group is split again as a row, where the single-node
				// wrap happens.
				if(group.has("children") && group.getJSONArray("children").length() > 0)
				{
					JSONObject innerChildrensOuter = createCanvasView(group,"row");
					if(isPreview && jsonCnt > 2)
					{
						return innerChildrensOuter;
					}
					JSONArray innerChildrens = innerChildrensOuter.getJSONArray("children");
					// Bands inside a column div are ordered left to right.
					JSONArray innerChildOrder = sortPosition(innerChildrens, x);
					group.put("children", new JSONArray());
					pushChildren(innerChildOrder, group);
				}
				else
				{
					JSONObject node = group.getJSONArray("children").getJSONObject(0);
					JSONObject groupChild = overlapOuterJson(node,group);
					group.put("children", new JSONArray(groupChild));
				}
			}
			allDisturbNodes.put(group);
		}

		// The first frame to get here after the limit returns the saved box once; frames above
		// return it through their nested-call checks.
		if(isPreview && jsonCnt > 2 && flag == 0)
		{
			flag = 1;
			return posDetails;
		}

		// Column groups are ordered top to bottom and row groups left to right, judged by the
		// first group's div_type.
		if(allDisturbNodes.length() > 1)
		{
			outerjson = json;
			JSONArray sortedArray;
			JSONObject firstNode;
			firstNode = allDisturbNodes.getJSONObject(0);
			if(firstNode != null && firstNode.optString("div_type").equals("column")){
				sortedArray = sortPosition(allDisturbNodes,y);
			}else{
				sortedArray = sortPosition(allDisturbNodes,x);
			}
 			outerjson.put(CHILDREN, new JSONArray());
			pushChildren(sortedArray, outerjson);
		}
		else
		{
			json.put(CHILDREN,allDisturbNodes);
			outerjson = json;
		}

		boolean skipHandling = false;
		// Types listed in SKIP_MARGIN keep their children's styles without margins.
		JSONObject marginSkipHandling = getParseConfig("SKIP_MARGIN");
		if(marginSkipHandling != null && marginSkipHandling.has(viewType)){
			skipHandling = true;
		}

		if(!skipHandling)
		{
			setMargin(outerjson,viewType);
		}

		return outerjson;
	}

	/**
	 * Derives the container's default padding from its children: left from the leftmost child's
	 * rounded start_x, top from min_top or 0, and right and bottom capped by the configured
	 * padding. Without children the configured values are written as they are, and the padding
	 * shorthand is removed after.
	 */
	public void setPaddingNew(JSONObject json)
	{
		JSONObject nodeStyle = json.getJSONObject(UI).getJSONObject(VALUE).getJSONObject("style");
		if (nodeStyle != null && !nodeStyle.has("default"))
		{
			nodeStyle.put("default", new JSONObject());
		}
		JSONArray childrenNodes = json.getJSONArray(CHILDREN);
		JSONObject leftMinNode;
		// Padding comes from the default style, created just above when missing.
		JSONObject paddingval = splitStyle(nodeStyle.getJSONObject("default"), "padding");

		if(childrenNodes.length() > 0)
		{
			int leftSpace = 0;
			leftMinNode = getMin(childrenNodes,x);
			if(leftMinNode != null && getPosition(leftMinNode, x) != null)
			{
				leftSpace = Math.round(getPosition(leftMinNode, x));
			}
			int topSpace = (int) ((getPosition(json, "min_top") != null) ? getPosition(json, "min_top") : 0);
			int rightSpace = 0;
			int bottomSpace = 0;
			// Every child needs end_x here, or comparing or subtracting it fails.
			JSONObject rightMaxNode = getMax(childrenNodes, "end_x");
			// The right value is the smaller of the free space and the configured padding: width
			// 500, largest end_x 480 and configured 30 give "20px".
			if(paddingval.getInt("right") > 0){
				if(rightMaxNode != null)
				{
					rightSpace = (int)((getPosition(json, width)) - (getPosition(rightMaxNode, "end_x")));
				}
				int rightVal = 0;
				if(rightSpace < paddingval.getInt("right"))
				{
					rightVal = rightSpace;
				}
				else
				{
					rightVal = paddingval.getInt("right");
				}
				nodeStyle.getJSONObject("default").put("padding_right",rightVal + "px");
			}

			if(paddingval.getInt("bottom") > 0)
			{
				if(rightMaxNode != null)
				{
					// Bottom space is measured below the child with the largest end_x, and applies
					// only when positive and under the configured value.
					bottomSpace = (int)((getPosition(json, height)) - ((getPosition(rightMaxNode, y)) + (getPosition(rightMaxNode, height))));
				}
				int bottomVal = 0;
				if(bottomSpace > 0 && bottomSpace < paddingval.getInt("bottom"))
				{
					bottomVal = bottomSpace;
				}
				else
				{
					bottomVal = paddingval.getInt("bottom");
				}
				nodeStyle.getJSONObject("default").put("padding_bottom",bottomVal + "px");
			}
			nodeStyle.getJSONObject("default").put("padding_left",leftSpace + "px");
			nodeStyle.getJSONObject("default").put("padding_top",topSpace + "px");
		}
		else
		{
			nodeStyle.getJSONObject("default").put("padding_left",paddingval.getInt("left") + "px");
			nodeStyle.getJSONObject("default").put("padding_right",paddingval.getInt("right") + "px");
			nodeStyle.getJSONObject("default").put("padding_top",paddingval.getInt("top") + "px");
			nodeStyle.getJSONObject("default").put("padding_bottom",paddingval.getInt("bottom") + "px");
		}
		if(nodeStyle.getJSONObject("default").has("padding"))
		{
			nodeStyle.getJSONObject("default").remove("padding");
		}
	}

	/**
	 * Parses CSS-like padding into integer sides, all 0 by default. One token sets all four sides,
	 * "10px 20px" gives top 10, right 20, bottom 10, left 20, and "1px 2px 3px" gives left 2. Each
	 * token must be a whole number with optional px or parseInt throws.
	 */
	public JSONObject splitStyle(JSONObject style, String property)
	{
		JSONObject result = new JSONObject();
		result.put("left",0);
		result.put("top",0);
		result.put("right",0);
		result.put("bottom",0);

		String[] propArray = {"top","right","bottom","left"};
		if(style.has(property))
		{
			String[] str = style.getString(property).split(" ");
			// As in CSS, two or three tokens take bottom from top and left from right.
			if(str.length > 1)
			{
				result.put("top",Integer.parseInt(str[0].replaceAll("px","")));
				result.put("right",Integer.parseInt(str[1].replaceAll("px","")));
				result.put("bottom",Integer.parseInt(str[str.length > 2 ? 2 : 0].replaceAll("px","")));
				result.put("left",Integer.parseInt(str[str.length > 3 ? 3 : 1].replaceAll("px","")));	
			}
			else
			{
					result.put("top",Integer.parseInt(str[0].replaceAll("px","")));
					result.put("right",Integer.parseInt(str[0].replaceAll("px","")));
					result.put("bottom",Integer.parseInt(str[0].replaceAll("px","")));
					result.put("left",Integer.parseInt(str[0].replaceAll("px","")));
			}
		}	
		
		int propLen = propArray.length;
		for(int i = 0; i < propLen; i++)
		{
			// Hyphenated side keys such as padding-top override the shorthand.
			String propStr = property.concat("-".concat(propArray[i]));
			if(style.has(propStr))
			{
				result.put(propArray[i],Integer.parseInt((style.getString(propStr)).replaceAll("px","")));
			}
		}
		return result;
	}

	/**
	 * Collects a section's data styles into {value:{tablestyles, position:{}}}: datastylefields
	 * maps each child id to its ui, datastylerow lists each row's ui, and datastylelayout and
	 * datastyletable take the first child's ui. Later children with the same flag overwrite
	 * earlier ones, and json must have a children array.
	 */
	public JSONObject translateSectionStyles(JSONObject json){
		JSONObject resultobject = new JSONObject();
		JSONArray childrens = json.optJSONArray(children);
		int childlen = childrens.length();
		for(int i = 0; i < childlen; i++ ){
			JSONObject currentchild = childrens.getJSONObject(i);
			if(currentchild != null){
				JSONObject currentchildui = currentchild.optJSONObject(UI);
				if(currentchildui != null){
					if(currentchildui.has("datastylefields")){
						JSONObject objfield = new JSONObject();
						JSONArray fields = currentchild.optJSONArray(children);
						if(fields != null){
							int fieldlen = fields.length();
							for(int k = 0; k < fieldlen; k++){
								JSONObject fieldjson = fields.getJSONObject(k);
								objfield.put(fieldjson.optString("id"), fieldjson.optJSONObject(UI));
							}
						}
						resultobject.put("fields", objfield );
					}
					if(currentchildui.has("datastylerow")){
						JSONArray objfield = new JSONArray();
						JSONArray rows = currentchild.optJSONArray(children);
						if(rows != null){
							int rowlen = rows.length();
							for(int k = 0; k < rowlen; k++){
								JSONObject rowjson = rows.getJSONObject(k);
								objfield.put(rowjson.optJSONObject(UI));
							}
						}
						resultobject.put("rows", objfield );
					}
					if(currentchildui.has("datastylelayout")){
						JSONArray layouts = currentchild.optJSONArray(children);
						if(layouts != null && layouts.length() > 0){
							resultobject.put("layoutstyles", layouts.getJSONObject(0).optJSONObject(UI));
						}
					}
					if(currentchildui.has("datastyletable")){
                                                JSONArray tables = currentchild.optJSONArray(children);
                                                if(tables != null && tables.length() > 0){
                                                        resultobject.put("table", tables.getJSONObject(0).optJSONObject(UI));
                                                }
                                        }
				}
			}
		}
		JSONObject formatjson = new JSONObject();
		JSONObject tablejson = new JSONObject();
		tablejson.put("tablestyles", resultobject);
		tablejson.put(POSITION,new JSONObject());
		formatjson.put(VALUE,tablejson);
		return formatjson;
	}

	/**
	 * For each section child, maps its id to the section, title, footer and data styles found in
	 * its own children's ui, storing them in ui.allfieldstabstyle, then empties json's children.
	 * Later entries of the same kind overwrite earlier ones, and sections without children are
	 * skipped.
	 */
	public void translateAllFields(JSONObject json){
		JSONArray allchildren = json.getJSONArray(children);
		JSONObject allfieldstabstyle = json.getJSONObject(UI).getJSONObject("allfieldstabstyle");
		int childlen = allchildren.length();
		for(int i = 0; i < childlen; i++){
			JSONObject currentallchild = allchildren.optJSONObject(i);
			String sectionid = currentallchild.optString("id");
			JSONArray sectionchild = currentallchild.optJSONArray(children);
			if(sectionchild != null){
				JSONObject newsectionstyle = new JSONObject();
				int sectionchildlen = sectionchild.length();
				for(int j = 0; j < sectionchildlen; j++){
					JSONObject currentsection = sectionchild.getJSONObject(j);
					JSONObject currentsectionui = currentsection.optJSONObject(UI);
					if(currentsectionui != null && currentsectionui.has("sectionstyle")){
						newsectionstyle.put("sectionstyle", currentsectionui.optJSONObject("sectionstyle"));
					}
					if(currentsectionui != null && currentsectionui.has("titlesection")){
						newsectionstyle.put("titlesection", currentsectionui.optJSONObject("titlesection"));
					}
					if(currentsectionui != null && currentsectionui.has("footersection")){
						newsectionstyle.put("footersection", currentsectionui.optJSONObject("footersection"));
					}
					if(currentsectionui != null && currentsectionui.has("datastyle")){
						newsectionstyle.put("datastyle", translateSectionStyles(currentsection));
					}
				}
				allfieldstabstyle.put(sectionid, newsectionstyle);
			}
		}
		json.put(children, new JSONArray());
	}


	/**
	 * Mirrors every positioned child around the parent width: parent width 1000, child x 100 width
	 * 200 gives end_x 900 and start_x 700. Text alignment classes are swapped, children with their
	 * own children are mirrored first, and stored overlaps and min_left are dropped for
	 * reconstructOverlap to recompute.
	 */
	public void convertPositions(JSONObject json){
		if(!json.has("children") || !json.has(UI)){
			return;
		}
		JSONArray allchildren = json.optJSONArray(children);
		int childlen = allchildren.length();
		if(json.has(UI) && json.optJSONObject(UI).has(VALUE) && json.optJSONObject(UI).optJSONObject(VALUE).has(POSITION)){
			Float parentWidth = getPosition(json, width); 
			for(int i = 0; i < childlen; i++){
				JSONObject currentchild = allchildren.optJSONObject(i);
				if(!(currentchild.has(UI) && currentchild.optJSONObject(UI).has(VALUE) && currentchild.optJSONObject(UI).optJSONObject(VALUE).has(POSITION))){
					continue;
				}
				JSONObject checkingPosition = currentchild.optJSONObject(UI).optJSONObject(VALUE).optJSONObject(POSITION);
				if(checkingPosition == null || !checkingPosition.has(x)){
					continue;
				}
				//Swap left and right text alignment classes
				String elementClass = currentchild.optJSONObject(UI).optJSONObject(VALUE).optString("class");
				// optString gives "" for a missing class, so every positioned child ends up with a
				// class value; zc-ta-left is checked before zc-ta-right.
				if(elementClass != null) {
					JSONObject elementValue = currentchild.optJSONObject(UI).optJSONObject(VALUE);
					String newClass = elementClass;
					if(elementClass.indexOf("zc-ta-left") != -1) {
						newClass = elementClass.replace("zc-ta-left","zc-ta-right");
					}else if(elementClass.indexOf("zc-ta-right") != -1){
						newClass = elementClass.replace("zc-ta-right","zc-ta-left");
					}
					
					elementValue.put("class", newClass);
				}

				// Each positioned child needs a children array, even an empty one.
				JSONArray innerChild = currentchild.getJSONArray(children);
				if(innerChild.length() > 0){
					convertPositions(currentchild);
				}
				Float currentX = getPosition(currentchild, x);
				Float currentWidth = getPosition(currentchild, width);
				// The nested call used the child's own width, which this step does not change, so
				// the order of the two steps does not affect the result.
				Float newEX = (parentWidth - currentX);
				Float newX  = newEX - currentWidth;
				if(checkingPosition.has(overLeft)){
					checkingPosition.remove(overLeft);
				}
				if(checkingPosition.has(overTop)){
					checkingPosition.remove(overTop);
				}
				if(checkingPosition.has("min_left")){
					checkingPosition.remove("min_left");
				}
				putPosition(currentchild, x, newX);
				putPosition(currentchild, "end_x", newEX);
			}
		}
	}

	/**
	 * Recomputes overlaps among obj's direct children after mirroring. Each box is first shrunk by
	 * its stored overlaps; then, for every pair that intersects, one of the two gets a negative
	 * over_top or over_left equal to the overlap depth, which modifyForOverlap later turns into a
	 * shifted box and negative margin.
	 */
	public JSONObject reconstructOverlap(JSONObject obj) throws Exception{
		JSONArray allElements = obj.getJSONArray(children);
		int elementlen = allElements.length();
		for(int i = 0; i < elementlen; i++){
			JSONObject selectedElement = allElements.getJSONObject(i);
			JSONObject position = null;
			if(!(selectedElement.has(UI) && selectedElement.optJSONObject(UI).has(VALUE) && selectedElement.optJSONObject(UI).optJSONObject(VALUE).has(POSITION))){
				continue;
			}
			position = (selectedElement.getJSONObject(UI).getJSONObject(VALUE).getJSONObject(POSITION));
			if(position == null){
				continue;
			}
			// Missing, non-numeric and negative stored overlaps all count by size only, as 0 or
			// the absolute value.
			Float oldOverlapLeft = position.has(overLeft) ? position.optFloat(overLeft) : 0;
			if(oldOverlapLeft.isNaN()){
				oldOverlapLeft = 0F;
			}
			oldOverlapLeft = Math.abs(oldOverlapLeft);
			Float oldOverlapTop = position.has(overTop) ? position.optFloat(overTop) : 0;
			if(oldOverlapTop.isNaN()){
				oldOverlapTop = 0F;
			}
			oldOverlapTop = Math.abs(oldOverlapTop);
			Float oldOverlapWidth = position.has(overWidth) ? position.optFloat(overWidth) : 0;
			if(oldOverlapWidth.isNaN()){
				oldOverlapWidth = 0F;
			}
			oldOverlapWidth = Math.abs(oldOverlapWidth);
			Float positionstartx = position.optFloat(x);
			Float positionwidth = position.optFloat(width);
			Float positionstarty = position.optFloat(y);
			Float positionheight = position.optFloat(height);
			
			// Usable box: start pushed in by the top or left overlap, size reduced by the
			// overlaps, and over_width trimmed from the right.
			Float h = positionheight.isNaN() ? 0 : positionheight-oldOverlapTop;
			Float w = positionwidth.isNaN() ? 0 : positionwidth-oldOverlapLeft-oldOverlapWidth;
			Float l = positionstartx.isNaN() ? (0+oldOverlapLeft) : (positionstartx+oldOverlapLeft);
			Float r = w+l;
			Float t = positionstarty.isNaN() ? (0+oldOverlapTop) : (positionstarty+oldOverlapTop);
			Float b = h+t;

			for(int j = 0; j < elementlen; j++){
				if(i == j){
					continue;
				}
				JSONObject checkingElement = allElements.getJSONObject(j);
				JSONObject checkingposition = null;
				if(!(checkingElement.has(UI) && checkingElement.optJSONObject(UI).has(VALUE) && checkingElement.optJSONObject(UI).optJSONObject(VALUE).has(POSITION))){
					continue;
				}
				checkingposition = (checkingElement.getJSONObject(UI).getJSONObject(VALUE).getJSONObject(POSITION));
				if(checkingposition == null){
					continue;
				}
				Float checkingOldOverlapLeft = checkingposition.has(overLeft) ? checkingposition.optFloat(overLeft) : 0;
				if(checkingOldOverlapLeft.isNaN()){
					checkingOldOverlapLeft = 0F;
				}
				checkingOldOverlapLeft = Math.abs(checkingOldOverlapLeft);
				Float checkingOldOverlapTop = checkingposition.has(overTop) ? checkingposition.optFloat(overTop) : 0;
				if(checkingOldOverlapTop.isNaN()){
					checkingOldOverlapTop = 0F;
				}
				checkingOldOverlapTop = Math.abs(checkingOldOverlapTop);
				Float checkingOldOverlapWidth = checkingposition.has(overWidth) ? checkingposition.optFloat(overWidth) : 0;
				if(checkingOldOverlapWidth.isNaN()){
					checkingOldOverlapWidth = 0F;
				}
				checkingOldOverlapWidth = Math.abs(checkingOldOverlapWidth);

				Float checkingpositionstartx = checkingposition.optFloat(x);
				Float checkingpositionwidth = checkingposition.optFloat(width);
				Float checkingpositionstarty = checkingposition.optFloat(y);
				Float checkingpositionheight = checkingposition.optFloat(height);
				Float ch = checkingpositionheight.isNaN() ? 0 : checkingpositionheight-checkingOldOverlapTop;
				Float cw = checkingpositionwidth.isNaN() ? 0 : checkingpositionwidth-checkingOldOverlapLeft-checkingOldOverlapWidth;
				Float cl = checkingpositionstartx.isNaN() ? (0+checkingOldOverlapLeft) : (checkingpositionstartx+checkingOldOverlapLeft);
				Float cr = cw+cl;
				Float ct = checkingpositionstarty.isNaN() ? (0+checkingOldOverlapTop) : (checkingpositionstarty+checkingOldOverlapTop);
				Float cb = ch+ct;
				// Intersects when either box has a corner edge strictly inside the other across
				// both axes.
				if((cl < r && cr > l && ct > t && ct < b) || (l < cr && r > cl && t > ct && t < cb) || (cl > l && cl < r && ct < b && cb > t) || (l > cl && l < cr && t < cb && b > ct)){
					// The other box starts above and ends inside this one: this box starts 100 and
					// ends 200, the other ends at 120, so this one gets over_top -20.
					if(ct < t && cb < b){
						Float diff = cb-t;
						Float newTop  = diff+oldOverlapTop;
						if((position.has(overTop) && (newTop > -oldOverlapTop)) || (!position.has(overTop))){
							position.put(overTop,-newTop);
						}
					}else if(cl > l && cr > r){
						Float diff = r-cl;
						Float newLeft = diff+checkingOldOverlapLeft;
						if((checkingposition.has(overLeft) && (newLeft > -checkingOldOverlapLeft)) || (!checkingposition.has(overLeft))){
							checkingposition.put(overLeft, -newLeft);
						}
					}else if(ct > t && cb > b){
						Float diff = b-ct;
						Float newTop = diff+checkingOldOverlapTop;
						if((checkingposition.has(overTop) && (newTop > -checkingOldOverlapTop)) || (!checkingposition.has(overTop))){
							checkingposition.put(overTop,-newTop);
						}
					}else if(cl < l && cr < r){
						Float diff = cr-l;
						Float newLeft = diff+oldOverlapLeft;
						if(( (position.has(overLeft)) && (newLeft > -oldOverlapLeft) ) || (!(position.has(overLeft)))){
							position.put(overLeft, -newLeft);
						}
					}else if(cb >= b){
						Float diff = b-ct;
						if( ((checkingposition.has(overTop)) && (diff > -(checkingposition.getFloat(overTop)))) || !(checkingposition.has(overTop)) ){
							checkingposition.put(overTop,-diff);
						}
					}else if(b >= cb){
						Float diff = cb-t;
						if( ((position.has(overTop)) && (diff > -oldOverlapTop)) || !(position.has(overTop))){
							position.put(overTop,-diff);
						}
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Mirrors the whole tree through convertPositions, then recomputes overlaps only among view's
	 * direct children.
	 */
	public void rtlLTRConvertor(JSONObject view) throws Exception{
		if(!view.has("children") || !view.has(UI)){
			return;
		}
		convertPositions(view);
		reconstructOverlap(view);
	}

	/**
	 * Returns ui.value, or null when ui or value is missing.
	 */
	public static JSONObject getJsonValue(JSONObject element) {
		JSONObject ui=element.optJSONObject(UI);
		return ui != null ? ui.optJSONObject(VALUE) : null;
	}

	/**
	 * Replaces style.default with the given object, creating style when absent; does nothing when
	 * ui.value is missing.
	 */
	public static void setDefaultStyle(JSONObject obj, JSONObject style) {
		JSONObject jsonValue=getJsonValue(obj);
		if(jsonValue != null){
			JSONObject styleObj = jsonValue.optJSONObject("style");
			if(styleObj != null) {
				styleObj.put("default", style);
			} else{
				JSONObject newStyleObj = new JSONObject();
				newStyleObj.put("default", style);
				jsonValue.put("style",newStyleObj);
			}
		}
	}

	/**
	 * Copies only top-level keys from styleObj into styles, overwriting, so nested objects are
	 * shared between the two.
	 */
	public static JSONObject deepMerge(JSONObject styleObj, JSONObject styles) {
		for(String styleKey: styleObj.keySet()) {
			styles.put(styleKey,styleObj.opt(styleKey));
		}
		return styles;
	}

	/**
	 * Width of a border shorthand from its first token: "2px solid" gives 2, "none" or a token
	 * without px gives 0.
	 */
	private int getBorderWidth(String value){
		if(value!=null) {
			String split = value.split(" ")[0].trim();
			return split.equals("none") || !split.endsWith("px") ? 0: Integer.parseInt(split.replace("px", ""));
		} else{
			return 0;
		}
	}
	
	/**
	 * Starts from the PT, PB, PL, PR and BT, BB, BL, BR defaults, applies padding and border keys
	 * found in obj, then sums the vertical sides into nh and the horizontal sides into ww; with
	 * the grid defaults both are 22, and padding "4px" makes them 10.
	 */
	private JSONObject elementPaddingBorderValue(JSONObject obj, JSONObject defaultVal) {
		JSONObject boxSizeVal = new JSONObject();
		boxSizeVal.put("padding_top", defaultVal.has("PT") ? defaultVal.optInt("PT"): 0);
		boxSizeVal.put("padding_bottom", defaultVal.has("PB") ? defaultVal.optInt("PB"): 0);
		boxSizeVal.put("padding_left", defaultVal.has("PL") ? defaultVal.optInt("PL"): 0);
		boxSizeVal.put("padding_right", defaultVal.has("PR") ? defaultVal.optInt("PR"): 0);

		boxSizeVal.put("border_top", defaultVal.has("BT") ? defaultVal.optInt("BT"): 0);
		boxSizeVal.put("border_bottom", defaultVal.has("BB") ? defaultVal.optInt("BB"): 0);
		boxSizeVal.put("border_left", defaultVal.has("BL") ? defaultVal.optInt("BL"): 0);
		boxSizeVal.put("border_right", defaultVal.has("BR") ? defaultVal.optInt("BR"): 0);

		for(String key: obj.keySet()) {
			String spaceVal = obj.optString(key);
			switch(key){
				case "padding":
				int paddingVal = Integer.parseInt(spaceVal.replace("px",""));
				boxSizeVal.put("padding_top",paddingVal);
				boxSizeVal.put("padding_bottom",paddingVal);
				boxSizeVal.put("padding_left",paddingVal);
				boxSizeVal.put("padding_right",paddingVal);
				break;

				case "padding_top":
				case "padding_bottom":
				case "padding_left":
				case "padding_right":
				boxSizeVal.put(key, Integer.parseInt(spaceVal.replace("px","")));
				break;

				case "border":
				int borderWidth = getBorderWidth(spaceVal);
				boxSizeVal.put("border_top",borderWidth);
				boxSizeVal.put("border_bottom",borderWidth);
				boxSizeVal.put("border_left",borderWidth);
				boxSizeVal.put("border_right",borderWidth);
				break;

				case "border_top":
				case "border_bottom":
				case "border_left":
				case "border_right":
				boxSizeVal.put(key, getBorderWidth(spaceVal));
				break;
			}
		}

		boxSizeVal.put("nh",(boxSizeVal.optInt("border_top") + boxSizeVal.optInt("border_bottom")) + (boxSizeVal.optInt("padding_top") + boxSizeVal.optInt("padding_bottom")));
		boxSizeVal.put("ww",(boxSizeVal.optInt("border_left")+ boxSizeVal.optInt("border_right")) + (boxSizeVal.optInt("padding_left") + boxSizeVal.optInt("padding_right")));

		return boxSizeVal;
	}
	
	/**
	 * Default box for a grid container: 10px padding and 1px border on each side.
	 */
	private JSONObject gridDefaultThemeStyle() {
		JSONObject defaultStyle = new JSONObject();
		defaultStyle.put("PT", 10);
		defaultStyle.put("PL", 10);
		defaultStyle.put("PB", 10);
		defaultStyle.put("PR", 10);
		defaultStyle.put("BT", 1);
		defaultStyle.put("BL", 1);
		defaultStyle.put("BB", 1);
		defaultStyle.put("BR", 1);
		return defaultStyle;
	}

	/**
	 * Adjusts a grid child's breakpoint styles in place, on ui.value and, for fields and Canvas
	 * Image, on ui.field and ui.holder. In the first breakpoint every state moves to the next row
	 * spanning all columns, and fixed items get auto width; in every breakpoint _hide_ and _show_
	 * become display values.
	 */
	private JSONObject childrenjsonpreprocess(JSONObject gridItemJson) {

		JSONArray childStyleArray = new JSONArray();
		JSONObject currentElementUI = gridItemJson.optJSONObject(UI);
		String themeName = gridItemJson.optString("theme");
		String jsonType = gridItemJson.optString("type");
		childStyleArray.put(getJsonValue(gridItemJson));

		if ("field".equals(jsonType) || "Canvas Image".equals(themeName)) {
			if (currentElementUI.has("field")) {
				childStyleArray.put(currentElementUI.optJSONObject("field"));
			}
			if (currentElementUI.has("holder")) {
				childStyleArray.put(currentElementUI.optJSONObject("holder"));
			}
		}

		int childStyleArrayLen = childStyleArray.length();

		for (int j = 0; j < childStyleArrayLen; j++) {
			JSONObject childBreakpointStyle = childStyleArray.optJSONObject(j);

			JSONArray breakpoint_style = childBreakpointStyle.has("breakpoint_style") ? childBreakpointStyle.optJSONArray("breakpoint_style") : new JSONArray();
			int breakpointLen = breakpoint_style.length();

			for (int i = 0; i < breakpointLen; i++) {
				
				// Each breakpoint entry needs a style object with one object per state.
				JSONObject styleObj = breakpoint_style.optJSONObject(i).optJSONObject("style");

				for (String state : styleObj.keySet()) {
					JSONObject actualStyle = styleObj.optJSONObject(state);
					if (i == 0) {
						actualStyle.put("grid_row_start", "auto");
						actualStyle.put("grid_column", "1 / -1");

						if (childBreakpointStyle.optBoolean("fixed") || childBreakpointStyle.optBoolean("fixed_width")) {
							actualStyle.put("$width", "auto");
						}
					}
					if (actualStyle.optBoolean("_hide_")) {
						actualStyle.put("display", "none");
					}
					if (actualStyle.optBoolean("_show_")) {
						// Shown Grid Layouts use grid; Flex Layouts, fields and Canvas Image use
						// flex; all others use block.
						actualStyle.put("display", themeName.equals("Grid Layout") ? "grid" : (themeName.equals("Flex Layout") || jsonType.equals("field") ||  themeName.equals("Canvas Image") ? "flex" : "block"));
					}
				}
			}

		}

		return gridItemJson;
	}

	/**
	 * Returns the cell whose span, from the previous cell's midpoint to this cell's midpoint (fullSize
	 * false halves the size), holds the pixel. Example: cells at 0 and 110, each 100 wide, have
	 * midpoints 50 and 160, so 120 maps to 1.
	 */
	private int calculatePositionIndex(JSONArray gridMetaDataArr, Float actualPosVal, boolean fullSize, String positionKey, String measurementKey) {
		int index = 0;
		int gridMetaDataArrLen = gridMetaDataArr.length();
		int prevIndex = 0;
		int sizeDivisor = fullSize ? 1: 2;
		for (int i = 0; i < gridMetaDataArrLen; i++){
			JSONObject currentactualObj = gridMetaDataArr.optJSONObject(i);
			Float currentMeasurement = currentactualObj.optFloat(measurementKey);
			Float currentPos = currentactualObj.optFloat(positionKey);
			JSONObject previousactualObj = gridMetaDataArr.optJSONObject(prevIndex);
			Float previousMeasurement = previousactualObj.optFloat(measurementKey);
			Float previousPos = previousactualObj.optFloat(positionKey);
			// For the first cell the previous cell is itself, so its span is only its midpoint.
			Float cellLeftPos = previousPos + (previousMeasurement / sizeDivisor);
			Float cellRightPos = currentPos + (currentMeasurement / sizeDivisor);

			if (actualPosVal >= cellLeftPos && actualPosVal <= cellRightPos) {
				index = i;
				break;
			}
			prevIndex = i;
		}
		JSONObject firstMetaData = gridMetaDataArr.optJSONObject(0);
		// A pixel past the first cell's size that matched nothing is placed after the last cell:
		// with the cells above, 300 gives 2; 30 stays 0.
		if(index == 0 && actualPosVal > firstMetaData.optFloat(measurementKey)) {
			index = gridMetaDataArrLen;
		}
		return index;
	}

	/**
	 * Places a child on the grid from its edges: columns at 0 and 110, each 100 wide, and a child
	 * at x 120, width 100 give left index 1 and right index 2, so column 2 with span 1. Rows
	 * follow the same steps, spans below 1 become 1, and depth becomes z-index in the child's
	 * default style.
	 */
	private JSONObject gridchildViewstyle (JSONObject gridMetaData ,JSONObject childJson) {

		JSONObject gridViewStyle = new JSONObject();
		JSONObject jsonValue = getJsonValue(childJson);
		JSONObject jsonStyle = jsonValue.optJSONObject("style");
		JSONObject defaultStyle = jsonStyle.optJSONObject("default");
		JSONObject elemPos = jsonValue.optJSONObject(POSITION);

		int z_index = elemPos.optInt("depth");

		Float elemLeft = elemPos.optFloat("start_x");
		Float elemTop = elemPos.optFloat("start_y");
		Float elemWidth = elemPos.optFloat("width");
		Float elemHeight = elemPos.optFloat("height");

		JSONArray gridColumnConfig = gridMetaData.optJSONArray("gridColumnConfig");
		JSONArray gridRowConfig = gridMetaData.optJSONArray("gridRowConfig");

		int leftPos = calculatePositionIndex(gridColumnConfig, elemLeft, false ,"gridcolumnleft", "gridcolumnwidth" );
		int rightPos = calculatePositionIndex(gridColumnConfig, elemLeft + elemWidth, false,"gridcolumnleft", "gridcolumnwidth" );
		int topPos = calculatePositionIndex(gridRowConfig, elemTop, false,"gridrowtop", "gridrowheight");
		int bottomPos = calculatePositionIndex(gridRowConfig, elemTop + elemHeight, false,"gridrowtop", "gridrowheight");

		int widthArea = rightPos - leftPos;
		int heightArea = bottomPos - topPos;
		leftPos += 1;
		topPos += 1;
		widthArea = widthArea <= 0 ? 1 : widthArea;
		heightArea = heightArea <= 0 ? 1: heightArea;

		gridViewStyle.put("grid_area", topPos + " / " + leftPos + " / span " + heightArea + " / span " + widthArea);
		gridViewStyle.put("z-index", z_index);
		if (defaultStyle == null) {
			defaultStyle = new JSONObject();
		}
		JSONObject childJSONStyle = deepMerge(gridViewStyle, defaultStyle);
		setDefaultStyle(childJson, childJSONStyle);
		return childJson;
	}

	/**
	 * Sums the px entries, each plus one gap: ["100px","1fr","50px"] with gap 10 gives count 2 and
	 * size 170.
	 */
	private JSONObject gridCellFixedData(JSONArray gridCellArr, int gapVal) {
		JSONObject fixedData = new JSONObject();
		int gridCellFixedLen = 0;
		int gridCellFixedValue = 0;
		int gridCellArrLen = gridCellArr.length();

		for (int i=0; i<gridCellArrLen; i++) {
			String currentValue = gridCellArr.optString(i);
			if (currentValue.endsWith("px")) {
				gridCellFixedValue = Integer.parseInt(currentValue.replace("px", "")) + gridCellFixedValue + gapVal ;
				gridCellFixedLen++;
			}
		}

		fixedData.put("fixedCellCount", gridCellFixedLen);
		fixedData.put("fixedCellSize", gridCellFixedValue);

		return fixedData;
	}

	/**
	 * Builds column and row tables of size, start offset, gap and fixed flag from a grid config
	 * and the inner layout size. fluid, fixedHeight and fixedWidth take sizes per entry from the
	 * arrays, giving fr entries an equal share of what is left; otherwise one integer size is
	 * repeated for the counted cells.
	 */
	private JSONObject gridGuideDataHandler(JSONObject gridConfig, JSONObject layoutMeasurementObj) {
		JSONObject gridMetaDataConfig = new JSONObject();

		gridMetaDataConfig.put("gridColumnConfig", new JSONArray());
		gridMetaDataConfig.put("gridRowConfig", new JSONArray());

		  if (gridConfig.isEmpty() && layoutMeasurementObj.isEmpty()) {
			return gridMetaDataConfig;
		}

		// An array-valued cell size reads as -1 here, so the single-size branches only run when a
		// number is stored.
		int gridCellWidthInt = gridConfig.optInt("$grid_cellwidth", -1);
		int gridCellHeightInt = gridConfig.optInt("$grid_cellheight", -1);
		int gridColumnCount = gridConfig.optInt("$grid_columncount");
		int gridRowCount = gridConfig.optInt("$grid_rowcount");

		int gridColumnGap = gridConfig.optInt("$grid_columngap");
		int gridRowGap = gridConfig.optInt("$grid_rowgap");

		int gridcolumnLeftPos = 0;
		int gridrowTopPos = 0;

		int editorWidth = layoutMeasurementObj.optInt("width");
		int editorHeight = layoutMeasurementObj.optInt("height");

		// Array to store Grid row and grid column measurement.
		JSONArray gridColumnArray = new JSONArray();
		JSONArray gridRowArray = new JSONArray();

		JSONArray gridCellWidthArr =  gridConfig.optJSONArray("$grid_cellwidth");
		JSONArray gridCellHeightArr = gridConfig.optJSONArray("$grid_cellheight");

		int gridcolumnwidth = 0;
		int gridrowheight = 0;

		String gridStatus = gridConfig.optString("$grid_status");
		if(gridCellWidthArr != null &&  (gridStatus.equals("fluid") || gridStatus.equals("fixedHeight"))) {

			JSONObject fixedCellWidthData= gridCellFixedData(gridCellWidthArr, gridColumnGap);
			int gridCellWidthArrLen = gridCellWidthArr.length();
			int reduceSize = fixedCellWidthData.optInt("fixedCellSize");
			int fixedColumnArrayLen = fixedCellWidthData.optInt("fixedCellCount");

			// The number of fr columns; with none, no per-fr width is computed.
			int fluidColumnCount = gridColumnCount - fixedColumnArrayLen;
			int parentRemainderWidth = editorWidth - reduceSize;

			// Width 500, ["100px","1fr","1fr"], gap 10: remainder 390, share 200, so each fr
			// column is 190 wide and the columns start at 0, 110 and 310; integer division
			// truncates before rounding.
			int singleColumnwidth = fluidColumnCount > 0 ? Math.round((parentRemainderWidth + gridColumnGap) /fluidColumnCount) : 0;

			for (int k=0; k < gridCellWidthArrLen; k++) {
				String item = gridCellWidthArr.optString(k);
				JSONObject singleColumnConfig = new JSONObject();
				gridcolumnwidth = 0;
				boolean isColumnFixed = false;

				if(item.endsWith("px"))
				{
					gridcolumnwidth = Integer.parseInt(item.replace("px", ""));
					isColumnFixed = true;
				}
				else 
				{
					gridcolumnwidth = singleColumnwidth - gridColumnGap;
				}
				singleColumnConfig.put("gridcolumnwidth", gridcolumnwidth);
				singleColumnConfig.put("gridcolumnleft", gridcolumnLeftPos);
				singleColumnConfig.put("gridcolumngap", gridColumnGap);
				singleColumnConfig.put("gridcolumnFixed", isColumnFixed);

				gridColumnArray.put(singleColumnConfig);
				gridcolumnLeftPos += gridcolumnwidth + gridColumnGap;
			}

		} else if(gridCellWidthInt != -1){
			for (int i=0; i < gridColumnCount; i++ ) {
				JSONObject singleColumnConfig = new JSONObject();
				singleColumnConfig.put("gridcolumnwidth", gridCellWidthInt);
				singleColumnConfig.put("gridcolumnleft", gridcolumnLeftPos);
				singleColumnConfig.put("gridcolumngap", gridColumnGap);
				singleColumnConfig.put("gridcolumnFixed", true);

				gridColumnArray.put(singleColumnConfig);
				gridcolumnLeftPos += gridCellWidthInt + gridColumnGap;
			}
		}


		if(gridCellHeightArr != null && (gridStatus.equals("fluid") || gridStatus.equals("fixedWidth"))) {
			JSONObject fixedCellHeightData = gridCellFixedData(gridCellHeightArr, gridRowGap);
			int gridCellHeightArrLen = gridCellHeightArr.length();
			int reduceSize = fixedCellHeightData.optInt("fixedCellSize");
			int fixedRowArrayLen = fixedCellHeightData.optInt("fixedCellCount");

			// The number of fr rows; with none, no per-fr height is computed.
			int fluidRowCount = gridRowCount - fixedRowArrayLen;
			int parentRemainderHeight = editorHeight - reduceSize;

			int singlerowHeight = fluidRowCount > 0 ? Math.round((parentRemainderHeight + gridRowGap) / fluidRowCount) : 0;

			for (int j=0; j<gridCellHeightArrLen; j++) {
				String item = gridCellHeightArr.optString(j);
				JSONObject singleRowConfig = new JSONObject();
				gridrowheight = 0;
				boolean isRowFixed = false;

				if(item.endsWith("px"))
				{
					gridrowheight = Integer.parseInt(item.replace("px",""));
					isRowFixed = true;
				} else {
					gridrowheight = singlerowHeight - gridRowGap;
				}

				singleRowConfig.put("gridrowheight", gridrowheight);
				singleRowConfig.put("gridrowtop", gridrowTopPos);
				singleRowConfig.put("gridrowgap", gridRowGap);
				singleRowConfig.put("gridrowFixed", isRowFixed);

				gridRowArray.put(singleRowConfig);
				gridrowTopPos += gridrowheight + gridRowGap;
			}

		} else if (gridCellHeightInt != -1) {
			for (int i=0; i<gridRowCount; i++) {
				JSONObject singleRowConfig = new JSONObject();
				singleRowConfig.put("gridrowheight", gridCellHeightInt);
				singleRowConfig.put("gridrowtop", gridrowTopPos);
				singleRowConfig.put("gridrowgap", gridRowGap);
				singleRowConfig.put("gridrowFixed", true);

				gridRowArray.put(singleRowConfig);
				gridrowTopPos += gridCellHeightInt + gridRowGap;
			}
		}

		gridMetaDataConfig.put("gridColumnConfig", gridColumnArray);
		gridMetaDataConfig.put("gridRowConfig", gridRowArray);

		return gridMetaDataConfig;
	}

	/**
	 * Exchange sort in place by order, ascending; a missing or -1 order counts as 0.
	 */
	private JSONArray sortBlocksOrder (JSONArray element) {
		int elementlen = element.length();
		for (int i = 0; i < elementlen; i++){
			for (int j = i+1; j< elementlen; j++) {
				JSONObject iobj = element.optJSONObject(i);
				JSONObject jobj = element.optJSONObject(j);
				int iNode =(iobj != null && iobj.optInt("order", -1) !=-1) ? iobj.optInt("order") : 0;
				int jNode =(jobj != null && jobj.optInt("order", -1) !=-1) ? jobj.optInt("order") : 0;
				if(iNode > jNode) {
					JSONObject temp = iobj;
					element.put(i, jobj);
					element.put(j, temp);
				}
			}
		}

		return element;
	}


	/**
	 * Turns a grid property into a config of gaps, cell sizes, counts and status. A px block width
	 * gives fixed columns, an ordered block list gives per-column sizes; heights do the same.
	 * Status is fixed when both are px, fluid when both are lists, fixedHeight for list columns
	 * with px rows, fixedWidth for px columns with list rows.
	 */
	private JSONObject gridLayoutJsonToConfigConvert(JSONObject gridStyle, JSONObject layoutMeasurementObj){
		JSONObject gridConfig = new JSONObject();
		if (gridStyle != null && !gridStyle.isEmpty() && layoutMeasurementObj != null && !layoutMeasurementObj.isEmpty()) {
		JSONArray blockWidthArr = gridStyle.optJSONArray("block_width_count");
		JSONArray blockHeightArr = gridStyle.optJSONArray("block_height_count");
		String blockWidthStr = gridStyle.optString("block_width_px");
		String blockHeightStr = gridStyle.optString("block_height_px");
		// row_gap and column_gap must be present as whole px values or parseInt throws.
		int rowGap = Integer.parseInt(gridStyle.optString("row_gap").replace("px", ""));
		int columnGap = Integer.parseInt(gridStyle.optString("column_gap").replace("px", ""));

		// Mapping Grid Layout Config.
		gridConfig.put("$grid_rowgap", rowGap);
		gridConfig.put("$grid_columngap", columnGap);
		gridConfig.put("$grid_show", true);
		// Unequal gaps fall back to a shared gap of 5.
		if(rowGap == columnGap) {
			gridConfig.put("$grid_evengap_show", true);
			gridConfig.put("$grid_gap", rowGap);
		} else {
			gridConfig.put("$grid_evengap_show", false);
			gridConfig.put("$grid_gap", 5);
		}

		/**
		* Grid Layout Column Render Logic
		**/
		if(blockWidthStr != null && blockWidthStr.contains("px") && blockWidthStr.endsWith("px")) {
			int gridcellWidth = Integer.parseInt(blockWidthStr.replace("px", ""));
			// Columns that fit the inner width, at least 1: width 500, cell 100 and gap 10 give 4.
			int gridcellColumnCount = Math.round(layoutMeasurementObj.optInt("width")/(gridcellWidth + columnGap));

			gridConfig.put("$grid_cellwidth", gridcellWidth);
			gridConfig.put("$grid_columncount", gridcellColumnCount <1 ? 1 : gridcellColumnCount);
			gridConfig.put("$grid_status", "fixed");
		} else if(blockWidthArr != null && blockWidthArr.length() > 0) {
			JSONArray gridTempColumnStyleArray = new JSONArray();
			// Order the Grid Layout Block according to the Order in the JSON Data.
			JSONArray sortBlockWidthOrder = sortBlocksOrder(blockWidthArr);
			// Get the Last Block from the Sorted Array to with highest order Number.
			int blockCount = sortBlockWidthOrder.optJSONObject(sortBlockWidthOrder.length() -1).getInt("order");

			// Creating the Block Configuration for the Grid Layout.
			// It contains Width or Height of the Block Including the Block where are with order 0 or without order.
			int j = 0;
			// Orders from 0 to the highest are filled, with gaps as 1fr: blocks with order 0 width
			// 200px and order 2 give ["200px","1fr","1fr"]; every block needs an order.
			for (int i = 0; i <= blockCount; i++) {
				JSONObject currentObj = sortBlockWidthOrder.optJSONObject(j);
				if(currentObj.getInt("order") ==  i) {
					gridTempColumnStyleArray.put(currentObj.has("width") ? currentObj.optString("width") : "1fr");
					j++;
				} else {
					gridTempColumnStyleArray.put("1fr");
				}
			}
			gridConfig.put("$grid_cellwidth", gridTempColumnStyleArray);
			gridConfig.put("$grid_columncount", gridTempColumnStyleArray.length());
			gridConfig.put("$grid_status", "fluid");
		}

		/**
		* Grid Layout Row Height Property Rendering Logic
		**/

		// Grid Layout for Row Height Based on the Fixed Block Height Property.
		if(blockHeightStr != null && blockHeightStr.contains("px") && blockHeightStr.endsWith("px")) {
			int gridcellHeight = Integer.parseInt(blockHeightStr.replace("px", ""));
			int gridcellRowCount = Math.round(layoutMeasurementObj.optInt("height")/(gridcellHeight + rowGap));

			gridConfig.put("$grid_cellheight", gridcellHeight);
			gridConfig.put("$grid_rowcount", gridcellRowCount < 1  ? 1 : gridcellRowCount );
			// Px rows keep fixed status when columns were fixed and give fixedHeight otherwise,
			// fluid columns included.
			gridConfig.put("$grid_status", gridConfig.optString("$grid_status") == "fixed" ? "fixed" : "fixedHeight");
		} else if(blockHeightArr != null && blockHeightArr.length() > 0) {
			// Grid Layout Row Configuration.
			JSONArray gridTempRowStyleArray = new JSONArray();
			// Order the Grid Layout Block according to the Order in the JSON Data.
			JSONArray sortBlockHeightOrder = sortBlocksOrder(blockHeightArr);
			// Get the Last Block from the Sorted Array to with highest order Number.
			int blockCount = sortBlockHeightOrder.optJSONObject(sortBlockHeightOrder.length() -1).getInt("order");

			// Creating the Block Configuration for the Grid Layout.
			// It contains Height  of the Block Including the Block where no order 0  or no order.
			int k = 0;
			for(int i = 0; i <= blockCount; i++) {
				JSONObject currentObj = sortBlockHeightOrder.optJSONObject(k);

				if(currentObj.getInt("order") ==  i) {
					gridTempRowStyleArray.put(currentObj.has("height") ? currentObj.optString("height") : "1fr");
					k++;
				} else {
					gridTempRowStyleArray.put("1fr");
				}
			}
			gridConfig.put("$grid_cellheight", gridTempRowStyleArray);
			gridConfig.put("$grid_rowcount", gridTempRowStyleArray.length());
			// List rows give fixedWidth after fixed columns and fluid otherwise.
			gridConfig.put("$grid_status", gridConfig.optString("$grid_status") == "fixed" ? "fixedWidth" : "fluid" );
		  }
		}
		return gridConfig;
	}

	/**
	 * Repeats " minmax(Npx , auto)" count times with a leading space: 2 and 40 give " minmax(40px
	 * , auto) minmax(40px , auto)".
	 */
	private String convertToAutofillMethod (int gridCellCount, int gridCellSize) {
		String gridTemplateValue = "";

		for (int i = 0; i < gridCellCount; i++) {
			gridTemplateValue = gridTemplateValue + " minmax(" + gridCellSize + "px , auto)";
		}
		return gridTemplateValue;
	}

	/**
	 * Run-length packs a track list: ["1fr","1fr","100px"] gives "repeat(2 , 1fr) 100px"; with
	 * isViewtoRowAuto every fr entry becomes auto, so ["1fr","2fr","50px"] gives "repeat(2 , auto)
	 * 50px". An empty array gives "".
	 */
	private String convertToRepeatFormat(JSONArray originalArray, boolean isViewtoRowAuto) {
		String resultString = "";

		int originalArrayLen = originalArray.length();
		if (originalArrayLen <= 0) return resultString;

		String firstList = originalArray.optString(0);
		String currentToken = (isViewtoRowAuto && firstList.endsWith("fr")) ? "auto" : firstList;

		int count = 1;

		for (int i = 1; i <originalArrayLen; i++) {
			String currentValue = originalArray.optString(i);

			String originalArrayName = (isViewtoRowAuto && (currentValue != null && currentValue.endsWith("fr"))) ? "auto" : currentValue;

			if (originalArrayName != null && originalArrayName.equals(currentToken)) {
				count++;
			} else {
				if(count >1) {
					resultString = resultString + " repeat(" + count + " , " + currentToken + ")";
				} else {
					resultString = resultString + " " + currentToken;
				}
				count = 1;
				currentToken = originalArrayName;
			}
		}

		if(count > 1) {
			resultString = resultString + " repeat(" + count + " , " + currentToken + ")";
		} else {
			resultString = resultString + " " + currentToken;
		}
		resultString = resultString.trim();
		return resultString;
	}

	private JSONObject gridLayoutConfigToStyleConvert(JSONObject gridConfig) {
		JSONObject gridLayoutStyle = new JSONObject();

		if (gridConfig != null && !gridConfig.isEmpty()) {
			String gridStatus =gridConfig.optString("$grid_status");

			int rowGap = gridConfig.optInt("$grid_rowgap");
			int columnGap = gridConfig.optInt("$grid_columngap");
			gridLayoutStyle.put("row_gap", rowGap + "px");
			gridLayoutStyle.put("column_gap", columnGap + "px");

			// An unknown or empty status leaves only the gaps; fixed widths always use auto-fill
			// columns.
			switch (gridStatus) {
				case "fixedHeight":
				gridLayoutStyle.put("grid-template-rows", convertToAutofillMethod(gridConfig.optInt("$grid_rowcount"), gridConfig.optInt("$grid_cellheight")));
				gridLayoutStyle.put("grid-template-columns", convertToRepeatFormat(gridConfig.optJSONArray("$grid_cellwidth"), false));
				break;

				case "fluid" :
				gridLayoutStyle.put("grid-template-rows", convertToRepeatFormat(gridConfig.optJSONArray("$grid_cellheight"), true));
				gridLayoutStyle.put("grid-template-columns", convertToRepeatFormat(gridConfig.optJSONArray("$grid_cellwidth"), false));
				break;

				case "fixed":
				gridLayoutStyle.put("grid-template-columns", "repeat( auto-fill , minmax(" + gridConfig.optInt("$grid_cellwidth") + "px , 1fr))");
				gridLayoutStyle.put("grid-template-rows", convertToAutofillMethod(gridConfig.optInt("$grid_rowcount"), gridConfig.optInt("$grid_cellheight")));
				break;

				case "fixedWidth":
				gridLayoutStyle.put("grid-template-columns", "repeat( auto-fill , minmax(" + gridConfig.optInt("$grid_cellwidth") + "px , 1fr))");
				gridLayoutStyle.put("grid-template-rows", convertToRepeatFormat(gridConfig.optJSONArray("$grid_cellheight"), true));
				break;
			}
		}

		return gridLayoutStyle;
	}

	/**
	 * Turns a Grid Layout component's property.grid into CSS grid styles on its style states and
	 * places each child with a grid_area. The inner size is the position size minus padding and
	 * border, with the theme defaults applying where none are set; the last default-like state's
	 * config drives child placement, and children get breakpoint data when breakpoint_width is
	 * present.
	 */
	public void gridComponentHandler(JSONObject element) {
		JSONObject jsonValue = getJsonValue(element);
		JSONObject jsonStyle = jsonValue.optJSONObject("style");
		JSONObject jsonDefaultStyle = jsonStyle.optJSONObject("default");
		JSONObject jsonPosition = jsonValue.optJSONObject(POSITION);
		JSONObject jsongridProperty = jsonValue.optJSONObject("property");
		JSONObject gridPropObj = jsongridProperty.optJSONObject("grid");

		JSONObject boxSizingVal = elementPaddingBorderValue(jsonDefaultStyle!= null ? jsonDefaultStyle : new JSONObject(), gridDefaultThemeStyle());

		JSONObject gridMetaData = new JSONObject();
		JSONObject layoutMeasurementObj = new JSONObject();
		JSONObject defaultLayoutConfig = new JSONObject();
		JSONArray breakpointStyle = (jsonDefaultStyle != null && jsonDefaultStyle.has("breakpoint_width")) ? jsonDefaultStyle.optJSONArray("breakpoint_width") : new JSONArray();
		JSONArray gridChildrenJson = element.optJSONArray(CHILDREN);

		// One random id names the CSS container and is given to each child as its containerId.
		String zcanvasId = getRandomID();

		int childLen = gridChildrenJson.length();

		//Setting Grid Layout Width and Height.
		layoutMeasurementObj.put("width", jsonPosition.optInt(width) - boxSizingVal.optInt("ww"));
		layoutMeasurementObj.put("height", jsonPosition.optInt(height) - boxSizingVal.optInt("nh"));

		// A default style must exist before the loop below, because merging into a missing state
		// would have no target.
		if(jsonStyle != null && jsonDefaultStyle == null) {
			jsonStyle.put("default", new JSONObject());
		}

		// Only state keys containing "default" are converted; if several match, the last one
		// iterated drives child placement.
		for(String stateKey : gridPropObj.keySet()) {
			JSONObject currentStateProp = gridPropObj.optJSONObject(stateKey);
			if(stateKey.contains("default")) {
				JSONObject gridJsontoConfigConvert  = gridLayoutJsonToConfigConvert(currentStateProp, layoutMeasurementObj);
				JSONObject gridLayoutStyle = gridLayoutConfigToStyleConvert(gridJsontoConfigConvert);
				deepMerge(gridLayoutStyle, jsonStyle.optJSONObject(stateKey));
				defaultLayoutConfig = gridJsontoConfigConvert;
			}
		}

		for(String styleState : jsonStyle.keySet()){
			JSONObject currentStyle = jsonStyle.optJSONObject(styleState);
			if(currentStyle.optBoolean("_hide_")){
				currentStyle.put("display" ,"none");
			}
			else{
				currentStyle.put("display" ,"grid");
			}
			// With breakpoints, default states become an inline-size CSS container named by the
			// random id.
			if(styleState.contains("default")  && breakpointStyle.length() > 0) {
				currentStyle.put("container", zcanvasId + " / inline-size");
				element.put("breakpointId", zcanvasId);
			}
		}

		// With no default grid config both tables are empty, and every child falls in the first
		// cell.
		gridMetaData = gridGuideDataHandler(defaultLayoutConfig, layoutMeasurementObj);

		for (int i=0; i < childLen; i++) {
			JSONObject singleChildJson = gridChildrenJson.optJSONObject(i);
			gridchildViewstyle(gridMetaData , singleChildJson);
			// Handle Breakpoint Config for Each Grid Child.
			if(breakpointStyle.length() > 0) {
				// Links the child to this container, then rewrites its breakpoint styles.
				JSONObject breakpointConfig = new JSONObject();
				breakpointConfig.put("containerId", zcanvasId);
				singleChildJson.put("breakpoint_config", breakpointConfig);

				// Grid Child JSON Pre Process
				childrenjsonpreprocess(singleChildJson);
			}
		}
	}
}
