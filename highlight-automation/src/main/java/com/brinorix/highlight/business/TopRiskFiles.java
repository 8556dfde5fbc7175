/*
 * Keeps a bounded ranking of the riskiest files for one alarm and technology. addFile wraps each
 * entry in a TopFileElement and hands it to a TreeSet whose add is overridden to keep only the
 * maxResults heaviest files. AlertValue describes a single alert with its weight, score and
 * per-locale labels.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.common.scan.AlarmLevel;
import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TopRiskFiles {

	/**
	 * The cap of this instance's set.
	 */
	int maxResults;

	private String alarm;
	private TechnologiesMaster technologyMaster;

	TreeSet<TopFileElement> files;

	class FileAlertCountComparator implements Comparator<TopFileElement> {

		@Override
		public int compare(TopFileElement o1, TopFileElement o2) {
			// Heavier files sort first, and equal weights fall back to file path order. Two
			// entries therefore count as duplicates only when both weight and path match.
			if (o1.getWeight() == o2.getWeight())
				return o1.getFilePath().compareTo(o2.getFilePath());
			else
				return o1.getWeight() < o2.getWeight() ? 1 : -1;
		}
	}

	public TopRiskFiles(String alarm, TechnologiesMaster technologyMaster, int max) {
		this.maxResults = max;
		this.files = new TreeSet<TopFileElement>(new FileAlertCountComparator()) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean add(TopFileElement e) {
				// Every element in headSet(e, false) ranks ahead of e. If there are already
				// maxResults of them, e is dropped while add still reports true. With a cap of 3
				// and weights 9, 7, 5, adding 4 finds three ahead and is skipped. With a cap of 0,
				// nothing is ever kept.
				if (this.headSet(e, false).size() > maxResults - 1) {
					return true;
				}
				// Adding 6 to that same set finds only 9 and 7 ahead, so the lightest entry, 5, is
				// evicted first to stay within the cap.
				if (this.size() == maxResults) {
					this.remove(this.last());
				}
				return super.add(e);
			};
		};
		this.alarm = alarm;
		this.technologyMaster = technologyMaster;
	}

	public void addFile(String filePath, float count, int LOC, AlarmLevel baseLevel, Set<AlertValue> alertsTriggered) {
		files.add( new TopFileElement( filePath, count, LOC, baseLevel, alertsTriggered));
	}

	public TreeSet<TopFileElement> getFiles() {
		return files;
	}

	public String getAlarm() {
		return alarm;
	}

	public TechnologiesMaster getTechnologyMaster() {
		return technologyMaster;
	}

	public static class AlertValue {
		private String alertName;
		private Map<Locale, String> alertLabels;
		private int score;
		private float weight;

		public AlertValue(String alertName, float weight, int score) {
			this.alertName = alertName;
			this.score = score;
			this.weight = weight;
		}

		public String getAlertName() {
			return alertName;
		}

		public void setAlertName(String alertName) {
			this.alertName = alertName;
		}

		public int getScore() {
			return this.score;
		}

		public void setScore(int value) {
			this.score = value;
		}

		public float getWeight() {
			return weight;
		}

		public void setWeight(float weight) {
			this.weight = weight;
		}

		public Map<Locale, String> getAlertLabels() {
			return alertLabels;
		}

		/**
		 * Creates the map on first use, so getAlertLabels returns null until a label is added. A
		 * second label for the same locale replaces the first.
		 */
		public void addAlertLabels(Locale locale, String label) {
			if (alertLabels == null) {
				this.alertLabels = new HashMap<>();
			}

			alertLabels.put(locale, label);
		}
	}

}
