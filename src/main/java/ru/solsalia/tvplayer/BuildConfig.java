package ru.solsalia.tvplayer;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
