package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Chooses the language and country of a language command: the languages of the locales the
 * panel knows, and for the chosen one its countries, named in the panel's language
 * (bje.cp.language). The names are loaded once, by a long job when a component is given.
 */
public class LanguageCountryPanel extends KPanel implements KListActionListener, KActionListener {

	boolean isInitialized;

	private ScenesApplicationGUI parent;
	private KList languageList;
	private KList countryList;
	private KPushButton okButton;
	private KPushButton backButton;
	/** language code -> name, country code -> name */
	private final Hashtable languages = new Hashtable();
	private final Hashtable countries = new Hashtable();
	/** language code -> Vector of its country codes */
	private final Hashtable countriesOf = new Hashtable();
	/** name -> code, of the languages and of the countries */
	private final Hashtable languageCodes = new Hashtable();
	private final Hashtable countryCodes = new Hashtable();

	public LanguageCountryPanel(ScenesApplicationGUI parent, QSizeF size, KComponent longJobComponent) {
		super("Language Country Panel", true);
		this.parent = parent;
		ApplicationLocalizer localizer = parent.appService.getLocalizer();
		int width = (int) size.width() / 2;
		KListColumn[] columns = {new KListColumn(localizer.getLocalizedProperty("List.Language.Header.Name"), width)};
		languageList = new KList(columns, new LanguageCountryRenderer(), true);
		languageList.setBounds(0, 0, width, size.height());
		languageList.addKListActionListener(this);
		add(languageList);
		columns = new KListColumn[] {new KListColumn(localizer.getLocalizedProperty("List.Country.Header.Name"), width)};
		countryList = new KList(columns, new LanguageCountryRenderer(), true);
		countryList.setBounds(width, 0, size.width() - width, size.height());
		add(countryList);
		backButton = new KPushButton((String) null, false);
		backButton.setIcon(KSkinManager.getImage("08", "005"));
		backButton.addKActionListener(this);
		okButton = new KPushButton((String) null, false);
		okButton.setIcon(KSkinManager.getImage("08", "002"));
		okButton.addKActionListener(this);
		countryList.setHeaderButtons(new KPushButton[] {backButton, okButton});
		InterruptableJob job = new InterruptableJob() {
			public void run() {
				load();
				QCoreApplication.invokeAndWait(new QTRunnable() {
					public void safeRun() {
						loaded();
					}
				});
			}

			public void interrupt() {
			}
		};
		if (longJobComponent != null) {
			parent.executeLongJob(job, "Loading Languages and Countries", longJobComponent);
		} else {
			load();
			loaded();
		}
	}

	private void load() {
		Locale panel = new Locale(System.getProperty("bje.cp.language", "en"));
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			String language = locales[i].getLanguage();
			String country = locales[i].getCountry();
			if (language.length() != 2 || country.length() != 2) {
				continue;
			}
			languages.put(language, locales[i].getDisplayLanguage(panel));
			countries.put(country, locales[i].getDisplayCountry(panel));
			Vector list = (Vector) countriesOf.get(language);
			if (list == null) {
				countriesOf.put(language, list = new Vector());
			}
			if (!list.contains(country)) {
				list.addElement(country);
			}
		}
	}

	private void loaded() {
		if (languageList == null) {
			return;
		}
		languageList.setElements(names(languages.keySet().toArray(), languages, languageCodes));
		isInitialized = true;
		parent.resourceLanguageCountryLoaded();
	}

	/**
	 * @return the names of the codes, sorted, each kept with its code
	 */
	private static Object[] names(Object[] codes, Hashtable names, Hashtable codesByName) {
		TreeMap sorted = new TreeMap();
		for (int i = 0; i < codes.length; i++) {
			String name = (String) names.get(codes[i]);
			sorted.put(name, codes[i]);
			codesByName.put(name, codes[i]);
		}
		return sorted.keySet().toArray();
	}

	/**
	 * Selects the language and country of the code, such as "enGB".
	 */
	public void setLanguageCountry(String code) {
		String language = code.length() >= 2 ? code.substring(0, 2) : code;
		showCountries(language);
		int row = languageList.setSelectedRow(languages.get(language));
		if (row >= 0) {
			languageList.scrollToChild(row);
		}
		row = countryList.setSelectedRow(countries.get(code.length() >= 4 ? code.substring(2, 4) : ""));
		if (row >= 0) {
			countryList.scrollToChild(row);
		}
	}

	private void showCountries(String language) {
		Vector codes = (Vector) countriesOf.get(language);
		countryList.setElements(codes != null ? names(codes.toArray(), countries, countryCodes) : null);
	}

	public String getLanguageResource(String code) {
		Object name = languages.get(code);
		return name != null ? (String) name : code;
	}

	public String getCountryResource(String code) {
		Object name = countries.get(code);
		return name != null ? (String) name : code;
	}

	public void highlightChanged(KList source, int row, Object element) {
		if (source == languageList && element != null) {
			showCountries((String) languageCodes.get(element));
		}
	}

	public void selectionChanged(KList source, int row, int column, Object element, boolean selected) {
	}

	public void risingEdge(KAction action) {
	}

	public void longPress(KAction action) {
	}

	public void releasedLong(KAction action) {
		releasedShort(action);
	}

	public void releasedShort(KAction action) {
		if (action.getSource() == okButton) {
			Object language = languageList.getSelectedElement();
			Object country = countryList.getSelectedElement();
			if (language != null && country != null) {
				parent.setLanguageCountry((String) languageCodes.get(language), (String) countryCodes.get(country));
			}
		} else if (action.getSource() == backButton) {
			parent.hideLanguageCountryPanel();
		}
	}

	protected void release() {
		languageList = null;
		countryList = null;
		okButton = null;
		backButton = null;
		parent = null;
		super.release();
	}
}
