/*
 * Loads smart-learning settings from three XML assets into static fields: plans, groups, and step
 * lists keyed by level. initConfig must run before the getters, which return null until then. Each
 * parser walks pull-parser events and fills beans by reflection. It matches each attribute name to
 * a declared field of the same name, parses the value when the field is a primitive int, and
 * otherwise assigns the raw string. getmPlanConfig also passes the plan and group lists to
 * Plan.init on every call.
 */
package cn.garvitix.wanxue.superword.utils;

import android.content.Context;
import android.util.Xml;

import cn.garvitix.wanxue.superword.bean.Group;
import cn.garvitix.wanxue.superword.bean.GroupStep;
import cn.garvitix.wanxue.superword.bean.Plan;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SmartWordConfig {
	private static List<Plan> mPlanConfig;
	private static List<Group> mGroupConfig;
	private static Map<Integer, ArrayList<GroupStep>> mStepConfig;

	public static List<Plan> getmPlanConfig() {
		try {
			// This runs on every call; a SQLException is only printed, and the list is still
			// returned.
			Plan.init(mPlanConfig, mGroupConfig);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mPlanConfig;
	}

	public static List<Group> getmGroupConfig() {
		return mGroupConfig;
	}

	public static Map<Integer, ArrayList<GroupStep>> getmStepConfig() {
		return mStepConfig;
	}

	/**
	 * Builds the flat group sequence, repeating groups by their cycle attribute and the enclosing
	 * for element's count. For example, <for 2> holding one group with cycle="3" yields six
	 * entries.
	 */
	public static List<Group> parseGroupXml(InputStream in) throws Exception {
		XmlPullParser pull = Xml.newPullParser();
		pull.setInput(in, "UTF-8");
		int event = pull.getEventType();
		List<Group> list = new ArrayList<Group>();
		List<Group> temp = new ArrayList<Group>();
		Group bean = null;

		// cycle is read from the first attribute of a for element. cycleitem is a group's own
		// repeat count and keeps the previous group's value when a group has no cycle attribute.
		int cycle = 0;
		int cycleitem = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			String tag = pull.getName();
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("for".equals(tag)) {
					cycle = Integer.parseInt(pull.getAttributeValue(0));
				} else if ("group".equals(tag)) {
					bean = new Group();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						String attributeName = pull.getAttributeName(i);
						if ("cycle".equals(attributeName)) {
							cycleitem = Integer.parseInt(pull
									.getAttributeValue(i));
							continue;
						}
						// An attribute with no matching field is skipped after the lookup failure
						// is printed.
						Field f = null;
						try {
							f = Group.class.getDeclaredField(pull
									.getAttributeName(i));

						} catch (Exception e) {

							e.printStackTrace();
						}
						if (f == null)
							continue;
						f.setAccessible(true);
						String text = pull.getAttributeValue(i);
						// A null value ends the attribute loop, so later attributes on that
						// element stay unset.
						if (text == null)
							break;
						Class<?> type = f.getType();
						// Only the primitive int type prints as "int" here; every other field type
						// takes the string branch.
						if (type.toString().equals("int")) {
							f.set(bean, Integer.parseInt(text));
						} else {
							f.set(bean, text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("group".equals(tag)) {
					for (int i = 0; i < cycleitem; i++) {
						// The same Group instance is added cycleitem times, so all these entries
						// share one object.
						temp.add(bean);
					}
				} else if ("for".equals(tag)) {
					for (int i = 0; i < cycle; i++) {
						// The groups gathered inside this for element are appended cycle times,
						// and temp is then emptied for the next block.
						list.addAll(temp);
					}
					temp.clear();
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			event = pull.next();
		}
		// Groups that sit outside any for element are still in temp and are appended once here.
		if (temp.size() != 0)
			list.addAll(temp);
		return list;

	}

	/**
	 * Five built-in plans, used when the plan XML yields none.
	 */
	private static List<Plan> setDefaultPlans() {
		List<Plan> list = new ArrayList<Plan>();
		Plan plan = null;
		plan = new Plan(0, "学渣计划", 480, 0, 0, 360);
		list.add(plan);
		plan = new Plan(0, "轻松计划", 360, 0, 0, 270);
		list.add(plan);
		plan = new Plan(0, "标准计划", 240, 0, 0, 180);
		list.add(plan);
		plan = new Plan(0, "高手计划", 120, 0, 0, 90);
		list.add(plan);
		plan = new Plan(0, "超人计划", 60, 0, 0, 45);
		list.add(plan);
		return list;
	}

	public static List<Plan> parsePlanXml(InputStream in) throws Exception {
		XmlPullParser pull = Xml.newPullParser();
		pull.setInput(in, "UTF-8");
		int event = pull.getEventType();

		List<Plan> list = new ArrayList<Plan>();
		Plan bean = null;

		while (event != XmlPullParser.END_DOCUMENT) {
			String tag = pull.getName();
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Each plan element makes a new Plan, which is added to the list at its end tag.
				if ("plan".equals(tag)) {
					bean = new Plan();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						Field f = null;
						try {
							f = Plan.class.getDeclaredField(pull
									.getAttributeName(i));

						} catch (Exception e) {

							e.printStackTrace();
						}
						if (f == null)
							continue;
						f.setAccessible(true);
						String text = pull.getAttributeValue(i);
						if (text == null)
							break;
						Class<?> type = f.getType();
						if (type.toString().equals("int")) {
							f.set(bean, Integer.parseInt(text));
						} else {
							f.set(bean, text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("plan".equals(tag)) {
					list.add(bean);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			event = pull.next();
		}
		// An asset with no plan elements falls back to the defaults.
		if (list == null || list.size() == 0)
			list = setDefaultPlans();
		return list;

	}

	/**
	 * Maps each group element's level attribute to the steps inside it. A repeated level replaces
	 * the earlier list, and a group without a level attribute reuses the previous level.
	 */
	public static Map<Integer, ArrayList<GroupStep>> parseStepXml(
			InputStream in) throws Exception {
		XmlPullParser pull = Xml.newPullParser();
		pull.setInput(in, "UTF-8");
		int event = pull.getEventType();
		Map<Integer, ArrayList<GroupStep>> map = new HashMap<Integer, ArrayList<GroupStep>>();
		ArrayList<GroupStep> list = null;
		GroupStep bean = null;
		int level = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			String tag = pull.getName();
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("group".equals(tag)) {
					list = new ArrayList<GroupStep>();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						if ("level".equals(pull.getAttributeName(i))) {
							level = Integer
									.parseInt(pull.getAttributeValue(i));
						}
					}
				} else if ("step".equals(tag)) {
					bean = new GroupStep();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						Field f = null;
						try {
							f = GroupStep.class.getDeclaredField(pull
									.getAttributeName(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (f == null)
							continue;
						f.setAccessible(true);
						String text = pull.getAttributeValue(i);
						if (text == null)
							break;
						Class<?> type = f.getType();
						if (type.toString().equals("int")) {
							f.set(bean, Integer.parseInt(text));
						} else {
							f.set(bean, text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("group".equals(tag)) {
					map.put(level, list);
				} else if ("step".equals(tag)) {
					// Steps must sit inside a group, because list is null until the first group
					// start tag.
					list.add(bean);
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			event = pull.next();
		}
		return map;
	}

	/**
	 * Reads the three assets in order, and each stream is closed by try-with-resources. A failure
	 * throws before the later files are parsed, so their fields keep their old values.
	 */
	public static void initConfig(Context context) throws Exception {
		try (InputStream in = context.getAssets().open("smartLearConfig/smart_learn_plan.xml")) {
			mPlanConfig = parsePlanXml(in);
		}

		try (InputStream in = context.getAssets().open("smartLearConfig/smart_learn_group.xml")) {
			mGroupConfig = parseGroupXml(in);
		}

		try (InputStream in = context.getAssets().open("smartLearConfig/smart_learn_step.xml")) {
			mStepConfig = parseStepXml(in);
		}
	}
}
