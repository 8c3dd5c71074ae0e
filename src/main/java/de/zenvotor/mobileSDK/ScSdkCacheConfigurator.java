package de.zenvotor.mobileSDK;

public class ScSdkCacheConfigurator
{
	/**
	 * disable the (http)-update of the zenvotor player script js and instead use the js file
	 * that is included in zenvotor sdk
	 *
	 * @param disableScriptUpdate true = disable auto update of player js file
	 */
	public static void disablePlayerScriptUpdate(boolean disableScriptUpdate)
	{
		ScSdkCache.USE_BUILT_IN_SDK = disableScriptUpdate;
	}

	/**
	 * get true if play script update is disabled
	 *
	 * @return true = play script is disabled
	 *         false = play script update is enabled
	 */
	public static boolean isPlayScriptUpdateDisabled()
	{
		return ScSdkCache.USE_BUILT_IN_SDK;
	}

}
