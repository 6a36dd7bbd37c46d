package llc.profigames.framework.resources;

import llc.profigames.framework.SQActivity;

public class ResHelper
{
    /**
     * A string of the live activity, so it follows the locale the engine set.
     */
    public static String getString(int res_id)
    {
        return SQActivity.getInstance().getString(res_id);
    }
}
