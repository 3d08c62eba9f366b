/*
 * Formats ad and series events into semicolon-separated parameter strings and sends each to
 * RemoteLogger with its own event number; for example, position 1001 with count 1 becomes 1001;1.
 * reportPageEnter passes the page name through unchanged.
 */
package com.telmenia.core;

import app.analytics.RemoteLogger;

public class StatReporter {

	/**
	 * AdManager.requestAd calls this with a count of 1 on every request, before any readiness
	 * check.
	 */
	public static void reportAdRequest(int positionId, int watchCount) {
		String params = String.format("%d;%d", positionId, watchCount);
		RemoteLogger.log(2002, params);
	}

	public static void reportAdShow(int positionId, int watchCount) {
		String params = String.format("%d;%d", positionId, watchCount);
		RemoteLogger.log(2001, params);
	}

	public static void reportSeriesWatch(long seriesId, int episodeIndex) {
		String params = String.format("%d;%d", seriesId, episodeIndex);
		RemoteLogger.log(1202, params);
	}

	public static void reportSeriesStart(long seriesId, int episodeIndex) {
		String params = String.format("%d;%d", seriesId, episodeIndex);
		RemoteLogger.log(1201, params);
	}

	public static void reportDramaUnlock(long seriesId, int episodeIndex) {
		String params = String.format("%d;%d", seriesId, episodeIndex);
		RemoteLogger.log(1204, params);
	}

	public static void reportPageEnter(String pageName) {
		RemoteLogger.log(1200, pageName);
	}
}
