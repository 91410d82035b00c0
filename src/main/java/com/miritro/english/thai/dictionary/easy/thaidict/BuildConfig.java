package com.miritro.english.thai.dictionary.easy.thaidict;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
