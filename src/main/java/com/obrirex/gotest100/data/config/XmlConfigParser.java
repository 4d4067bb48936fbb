/*
 * Reads the XML configuration with a DOM parser and fills the inherited mApp and mExam model.
 * onParse requires a root config element, then descends through app, exam, score_rate, simulation,
 * repository, category, pickup_standard and item elements. Each level is handled by a method that
 * feeds its child elements one by one to a listener through NodeParserHelper. A listener returning
 * false stops its level, and that false climbs through every enclosing level to onParse and
 * startParse, so one rejected element fails the whole parse. Child handlers attach their results
 * to the last entry of the list their parent just appended to, so each parent object must be added
 * before its children are parsed.
 */
package com.obrirex.gotest100.data.config;

import android.content.Context;

import com.obrirex.gotest100.utils.DebugUtil;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlConfigParser extends AbsConfigParser {
	private static final String TAG_APP = "app";
	private static final String TAG_CONFIG = "config";
	private static final String TAG_EXAM = "exam";
	private static final String TAG_SCORE_RATE = "score_rate";
	private static final String TAG_ITEM = "item";
	private static final String TAG_SIMULATION = "simulation";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_REPOSITORY = "repository";
	private static final String TAG_PICKUP_STANDARD = "pickup_standard";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_START = "start";
	private static final String ATTR_END = "end";
	private static final String ATTR_ID = "id";
	private static final String ATTR_TIME = "time";
	private static final String ATTR_DIR = "dir";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_LIBID = "libid";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_COUNT = "count";
	private static final String ATTR_CATELOG_URI = "catelog_uri";
	private static final String ATTR_VALUE = "value";

	private static final String VAL_HELP_URL = "help_url";
	private static final String VAL_CATELOG_FILE = "catelog_uri";
	private static final String VAL_TITLE = "title";

	public XmlConfigParser(Context context) {
		super(context);
	}

	/**
	 * Any exception from building the parser or reading the stream is logged and becomes false. A
	 * root element not named exactly config also yields false, and nothing is parsed.
	 */
	@Override
	protected boolean onParse() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// reject DOCTYPE declarations to keep external entities out
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(mConfigInputStream);

			Element rootElem = doc.getDocumentElement();
			DebugUtil.debug("in onParse, node name = " + rootElem.getTagName());
			if (null != rootElem && null != rootElem.getTagName()
					&& rootElem.getTagName().equals(TAG_CONFIG)) {
				return parseConfigTag(rootElem);
			}
		} catch (Exception e) {
			DebugUtil.error("Got exception when to parse xml file: "
					+ e.toString());
		}

		return false;
	}

	/**
	 * Unknown children of config are ignored, because the listener returns true for them. The
	 * deeper levels behave differently: an unexpected tag there aborts the parse.
	 */
	protected boolean parseConfigTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseConfigTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						if (elem.getTagName().equals(TAG_APP)) {
							return parseAppTag(elem);
						} else if (elem.getTagName().equals(TAG_EXAM)) {
							return parseExamTag(elem);
						}
						return true;
					}
				});
	}

	private boolean parseAppTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseAppTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						// Only item children are allowed under app, and any other element stops
						// the parse. An item whose name is neither help_url nor catelog_uri is
						// logged and skipped without failing.
						if (elem.getTagName().equals(TAG_ITEM)) {
							if (elem.getAttribute(ATTR_NAME)
									.equals(VAL_HELP_URL)) {
								// A later item with the same name overwrites the value stored by
								// an earlier one.
								mApp.mHelpUrl = elem.getAttribute(ATTR_VALUE);
							} else if (elem.getAttribute(ATTR_NAME).equals(
									ATTR_CATELOG_URI)) {
								mApp.mCatalogFileUri = elem
										.getAttribute(ATTR_VALUE);
							} else {
								DebugUtil.debug("unsupport attribute "
										+ elem.getAttribute(ATTR_NAME));
							}
						} else {
							return false;
						}

						return true;
					}
				});
	}

	private boolean parseExamTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseExamTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						// score_rate, simulation and repository may appear in any order and more
						// than once; any other element under exam fails the parse.
						if (elem.getTagName().equals(TAG_SCORE_RATE)) {
							return parseExamScoreRateTag(elem);
						} else if (elem.getTagName().equals(TAG_SIMULATION)) {
							return parseExamSimuTag(elem);
						} else if (elem.getTagName().equals(TAG_REPOSITORY)) {
							return parseExamReposTag(elem);
						}
						return false;
					}
				});
	}

	private boolean parseExamScoreRateTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseExamScoreRateTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						// Starts false, so a non-item child stops the parse. An item whose name,
						// start or end attribute is missing or not an integer also stops it,
						// because parseInt throws into the empty catch.
						boolean parsed = false;
						if (elem.getTagName().equals(TAG_ITEM)) {
							try {
								int nameId = Integer.parseInt(elem
										.getAttribute(ATTR_NAME));
								int start = Integer.parseInt(elem
										.getAttribute(ATTR_START));
								int end = Integer.parseInt(elem
										.getAttribute(ATTR_END));
								// For example, name 2, start 60 and end 79 give a band titled with
								// rate_name_2 covering 60 to 79.
								ScoreRate rate = new ScoreRate(nameId, start,
										end);
								parsed = mExam.mScoreRateList.add(rate);
							} catch (Exception e) {

							}
						}

						return parsed;
					}
				});
	}

	private boolean parseExamSimuTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseExamSimuTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						if (elem.getTagName().equals(TAG_CATEGORY)) {
							return parseExamSimulationCategoryTag(elem);
						}
						return false;
					}
				});
	}

	/**
	 * A missing or non-numeric id or time keeps the -1 sentinel and rejects the category. An
	 * explicit value of -1 is rejected the same way, and so is an empty icon.
	 */
	private boolean parseExamSimulationCategoryTag(Element topElem) {
		boolean parsed = false;
		int id = -1;
		int time = -1;
		String icon = topElem.getAttribute(ATTR_ICON);
		try {
			id = Integer.parseInt(topElem.getAttribute(ATTR_ID));
			time = Integer.parseInt(topElem.getAttribute(ATTR_TIME));
		} catch (Exception e) {

		}

		if (validateString(icon) && -1 != time && -1 != id) {
			ExamSimulationCategory examItem = new ExamSimulationCategory(id,
					icon, time);
			// The category is appended before its children are parsed because
			// parseQuestionPickupStandardTag attaches its items to the last category in the list.
			boolean result = mExam.mExamSimulationCategoryList.add(examItem);
			if (result) {
				// A category with no element children still counts as parsed, since
				// NodeParserHelper.parse returns true for such a list.
				parsed = NodeParserHelper.parse(topElem.getChildNodes(),
						new NodeParserHelper.OnNewChildNodeListener() {

							@Override
							public boolean onParsingNewChildNode(Element elem) {
								DebugUtil
										.debug("in parseExamSimulationCategoryTag->onParsingNewChildNode, new node, name = "
												+ elem.getTagName());
								if (elem.getTagName().equals(
										TAG_PICKUP_STANDARD)) {
									return parseQuestionPickupStandardTag(elem);
								}
								return false;
							}
						});
			}
		}
		return parsed;
	}

	private boolean parseQuestionPickupStandardTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseQuestionPickupStandardTag->onParsingNewChildNode, new node, name = "
										+ elem.getTagName());
						// Each item needs integer type and count attributes; a missing or bad
						// value, or a non-item child, stops the parse.
						boolean parsed = false;
						if (elem.getTagName().equals(TAG_ITEM)) {
							try {
								int type = Integer.parseInt(elem
										.getAttribute(ATTR_TYPE));
								int count = Integer.parseInt(elem
										.getAttribute(ATTR_COUNT));

								// This method is reached only after parseExamSimulationCategoryTag
								// has appended its category, so the list is non-empty and its last
								// entry is the enclosing category.
								List<ExamSimulationCategory> examSimuCategoryList = 
										mExam.mExamSimulationCategoryList;
								ExamSimulationCategory simuCategory = examSimuCategoryList
										.get(examSimuCategoryList.size() - 1);

								ExamSimulationCategory.PickupStandardItem pickupStdItem = new ExamSimulationCategory.PickupStandardItem(
										type, count);
								parsed = simuCategory.mPickupStandardList
										.add(pickupStdItem);
							} catch (Exception e) {
							}

						}

						return parsed;
					}
				});
	}

	private boolean parseExamReposTag(Element topElem) {

		return NodeParserHelper.parse(topElem.getChildNodes(),
				new NodeParserHelper.OnNewChildNodeListener() {

					@Override
					public boolean onParsingNewChildNode(Element elem) {
						DebugUtil
								.debug("in parseExamReposTag->parseExamReposTag, new node, name = "
										+ elem.getTagName());
						if (elem.getTagName().equals(TAG_CATEGORY)) {
							return parseExamCategoryTag(elem);
						}
						return false;
					}
				});

	}

	private boolean parseExamCategoryTag(Element topElem) {
		int name = -1;
		int id = -1;
		String icon = topElem.getAttribute(ATTR_ICON);
		try {
			// name, id and icon are all required. name selects the localized category title inside
			// ExamReposCategory, and -1 doubles as the missing-value sentinel, as in the
			// simulation branch.
			name = Integer.parseInt(topElem.getAttribute(ATTR_NAME));
			id = Integer.parseInt(topElem.getAttribute(ATTR_ID));
		} catch (Exception e) {

		}

		if (-1 == name || !validateString(icon) || -1 == id) {
			return false;
		}

		ExamReposCategory reposCategory = new ExamReposCategory(name, id, icon);
		boolean parsed = mExam.mExamReposCategoryList.add(reposCategory);
		if (parsed) {

			return NodeParserHelper.parse(topElem.getChildNodes(),
					new NodeParserHelper.OnNewChildNodeListener() {

						@Override
						public boolean onParsingNewChildNode(Element elem) {
							DebugUtil
									.debug("in parseExamCategoryTag->onParsingNewChildNode, new node, name = "
											+ elem.getTagName());
							if (elem.getTagName().equals(TAG_ITEM)) {
								// Item ids are checked only for presence. Duplicate ids within one
								// category are all kept, and findItem then returns only the first.
								int id = -1;
								int libId = -1;
								try {
									id = Integer.parseInt(elem
											.getAttribute(ATTR_ID));
									libId = Integer.parseInt(elem
											.getAttribute(ATTR_LIBID));
								} catch (Exception e) {
								}

								// An item lacking a numeric id or libid returns false. That ends
								// this category and, through every parent level, the whole parse.
								if (-1 != libId && -1 != id) {
									List<ExamReposCategory> examReposlist = 
											mExam.mExamReposCategoryList;
									// The category appended above is the last one in the list, so
									// items attach to it and receive it as their back reference.
									ExamReposCategory repos = examReposlist
											.get(examReposlist.size() - 1);

									ExamReposCategory.ExamItem examItem = new ExamReposCategory.ExamItem(
											id, libId, repos);
									return repos.mExamItemList.add(examItem);
								}

							}
							return false;
						}
					});
		}

		return false;
	}

	/**
	 * Rejects null and zero-length strings; text made only of whitespace passes.
	 */
	private boolean validateString(String item) {
		return null != item && item.length() != 0;
	}

	private static class NodeParserHelper {

		public interface OnNewChildNodeListener {
			/**
			 * @return true represent to continue parsing.
			 */
			boolean onParsingNewChildNode(Element node);
		}
		
		/**
		 * @return true represent parse normally.
		 * 
		 */
		public static boolean parse(NodeList nodes,
				NodeParserHelper.OnNewChildNodeListener listener) {
			// Returns false when nodes or listener is null. Otherwise it starts true, so a list
			// with no element children counts as parsed.
			boolean ret = false;
			if (null != nodes && null != listener) {
				ret = true;
				// The ret test ends the loop at the first child the listener rejects, so later
				// siblings are never visited.
				for (int i = 0; ret && i < nodes.getLength(); ++i) {
					Node node = nodes.item(i);
					// Text, comment and other non-element nodes, including whitespace between
					// tags, never reach the listener; for children text, item, text, only the item
					// is passed.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						// An element with a null or empty tag name fails this level before the
						// listener sees it.
						if (null == elem.getTagName()
								|| elem.getTagName().length() == 0) {
							ret = false;
							break;
						}

						ret = listener.onParsingNewChildNode(elem);
					}
				}
			}
			return ret;
		}
	}

}
