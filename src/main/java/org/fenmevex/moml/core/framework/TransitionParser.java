package org.fenmevex.moml.core.framework;

public final class TransitionParser {
	private static String[] EFFECT_NAMES = { "fade", "slide" };

	public static ViewEffect createEffect(String transition) {
		// Only exact names match; any other string, or null, yields null, and calling equals on
		// the constant keeps a null argument from throwing.
		if (EFFECT_NAMES[EffectType.fade.ordinal()].equals(transition)) {
			return new FadeEffect();
		} else if (EFFECT_NAMES[EffectType.slide.ordinal()].equals(transition)) {
			return new SlideEffect();
		}

		return null;
	}

	public static String getEffectName(String transition) {
		// Without a ':' the fade name is returned whatever the string holds, so "slide" alone
		// gives the fade name.
		String name = EFFECT_NAMES[EffectType.fade.ordinal()];
		int pos = transition.indexOf(':');
		
		if (pos != -1) {
			name = transition.substring(0, pos);
		}
		
		return name;
	}

	public static int getDuration(String transition) {
		// Stays 1000 when there is no ':', no parameter at the duration index, or a parameter that
		// is not an integer; with duration as the first parameter, "fade:500" gives 500.
		int duration = 1000;
		int pos = transition.indexOf(':');
		
		if (pos != -1) {
			String paramStr = transition.substring(pos+1);
			
			if (paramStr != null && paramStr.length()!=0) {
				String params[] = paramStr.split(",");
				
				if (params != null) {
					String param = null;
					
					if (EffectParam.duration.ordinal() < params.length) {
						try {
							param = params[EffectParam.duration.ordinal()];
							duration = Integer.parseInt(param);
						} catch (Exception e) {
							// keeps the default duration
						}
					}
				}
			}
		}
		
		return duration;
	}

	public static int getDirection(String transition) {
		int direction = 0;
		int pos = transition.indexOf(':');
		
		if (pos!=-1) {
			String effectName = transition.substring(0, pos);
			// the parameter string here still starts with the ':' separator
			String paramStr = transition.substring(pos);
			String param = "";
			
			if (paramStr != null && paramStr.length()!=0) {
				String params[] = paramStr.split(",");
				
				if (params != null) {
					if (EffectParam.direction.ordinal()<params.length) {
						param = params[EffectParam.direction.ordinal()];
					}
				}
			}
			
			// Only the slide effect reads a direction; any other name leaves 0.
			if (EFFECT_NAMES[EffectType.slide.ordinal()].equals(effectName)) {
				direction = SlideEffect.parseDirection(param);
			}
		}
		
		return direction;
	}
}
