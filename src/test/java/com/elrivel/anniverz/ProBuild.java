package com.elrivel.anniverz;

/** The pro build, for tests: as AnniverzApplication, with app_type "pro" */
public class ProBuild extends AnniverzApplication {
	@Override
	public boolean isPro() {
		// Always true, whatever app_type says.
		return true;
	}
}
