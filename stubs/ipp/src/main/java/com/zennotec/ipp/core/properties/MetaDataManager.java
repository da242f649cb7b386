// Stand-in for the IPP designer's metadata registry (object types, properties, data points, texts).
package com.zennotec.ipp.core.properties;

import com.zennotec.ipp.core.UTF8Properties;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Metadata XML read by {@link #load}:
 * <pre>
 * &lt;metadata&gt;
 *   &lt;group id="CP-ALCU"&gt;                       (the object type; get("CP-ALCU") returns it)
 *     &lt;property id="CP-ALCU.TITLE" type="String" default="Alarm"/&gt;
 *     &lt;group id="CP-ALCU.general" dialog="true"&gt; (a tab of the general settings)
 *       &lt;property id="CP-ALCU.DOORS" type="Byte" default="0" allowed="3"/&gt;
 *     &lt;/group&gt;
 *     &lt;datapoint id="CP-ALCU.DATA_POINTS.DP0" eib="BIT1" flags="W_EN" visible="true"/&gt;
 *     &lt;datapoints prefix="CP-ALCU.DATA_POINTS.DP" from="15" to="74" eib="BIT1" flags="W_EN"/&gt;
 *   &lt;/group&gt;
 * &lt;/metadata&gt;
 * </pre>
 * type is String, Byte, Boolean or Integer; allowed="n" names the texts id.allowed1..n; groups, properties and
 * data points are named by the text id.name; eib is a Type.EIBType (default ANY, any address type);
 * flags joins DataPointDescriptor.KnxFlags names with '|'. Texts come from the properties stream,
 * a missing text reads as its key.
 */
public class MetaDataManager {
	private static final Map<String, Object> registry = new HashMap<String, Object>();
	private static final UTF8Properties texts = new UTF8Properties();
	private static final List<MetaDataListener> listeners = new CopyOnWriteArrayList<MetaDataListener>();
	private static final List<MetaDataEvent> pending = new ArrayList<MetaDataEvent>();

	public static Object get(String id) {
		return registry.get(id);
	}

	public static String getLocalizationLanguage() {
		return System.getProperty("IPP.language", "en");
	}

	public static String getLocalizedString(String key) {
		String text = texts.getProperty(key);
		return text == null ? key : text;
	}

	/** The shown name of a group, property or data point: the text id.name. */
	public static String getLabel(String id) {
		return getLocalizedString(id + ".name");
	}

	public static void load(String id, InputStream xml, InputStream localizedProps) {
		try {
			if (localizedProps != null) {
				texts.load(localizedProps);
				localizedProps.close();
			}
			if (xml == null) {
				throw new IllegalArgumentException("no metadata for " + id);
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
			xml.close();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals("group")) {
					readGroup((Element) n);
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad metadata for " + id, e);
		}
	}

	private static PropertyDescriptorGroup readGroup(Element e) {
		PropertyDescriptorGroup group = new PropertyDescriptorGroup(e.getAttribute("id"), "true".equals(e.getAttribute("dialog")));
		registry.put(group.getId(), group);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element c = (Element) n;
			switch (c.getNodeName()) {
			case "group":
				group.groups.add(readGroup(c));
				break;
			case "property":
				PropertyDescriptorImpl pd = new PropertyDescriptorImpl(c.getAttribute("id"), attr(c, "type"), attr(c, "default"),
						c.hasAttribute("allowed") ? Integer.parseInt(c.getAttribute("allowed")) : 0);
				registry.put(pd.getId(), pd);
				group.properties.add(pd);
				break;
			case "datapoint":
				group.dps.add(dataPoint(c.getAttribute("id"), c));
				break;
			case "datapoints":
				for (int i = Integer.parseInt(c.getAttribute("from")); i <= Integer.parseInt(c.getAttribute("to")); i++) {
					group.dps.add(dataPoint(c.getAttribute("prefix") + i, c));
				}
				break;
			default:
				break;
			}
		}
		return group;
	}

	private static DataPointDescriptor dataPoint(String id, Element c) {
		int flags = 0;
		if (c.hasAttribute("flags")) {
			for (String f : c.getAttribute("flags").split("\\|")) {
				flags |= DataPointDescriptor.KnxFlags.valueOf(f.trim()).mask;
			}
		}
		String eib = attr(c, "eib");
		DataPointDescriptor dpd = new DataPointDescriptor(id, new Type(eib == null ? Type.EIBType.ANY : Type.EIBType.valueOf(eib)), flags);
		dpd.setVisibleCondition(attr(c, "visible"));
		registry.put(id, dpd);
		return dpd;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Every data point descriptor loaded so far. */
	public static List<DataPointDescriptor> getDataPoints() {
		List<DataPointDescriptor> result = new ArrayList<DataPointDescriptor>();
		for (Object o : registry.values()) {
			if (o instanceof DataPointDescriptor) {
				result.add((DataPointDescriptor) o);
			}
		}
		return result;
	}

	public static void addMetaDataListener(MetaDataListener l) {
		listeners.add(l);
	}

	public static void removeMetaDataListener(MetaDataListener l) {
		listeners.remove(l);
	}

	public static void fire(MetaDataEvent evt) {
		for (MetaDataListener l : listeners) {
			l.iObjectStateChanged(evt);
		}
	}

	/** Holds the event back until the matching endPropertyUpdate, which sends it. */
	public static void startPropertyUpdate(MetaDataEvent evt) {
		pending.add(evt);
	}

	public static void endPropertyUpdate() {
		if (!pending.isEmpty()) {
			fire(pending.remove(pending.size() - 1));
		}
	}
}
