/*
 * Game-level configuration extending the framework Config, adding no request codes.
 */
package llc.profigames.game;

public interface Config extends llc.profigames.framework.Config
{
    ///Код вызывающей Activity
    interface IntentRequestCodes extends llc.profigames.framework.Config.IntentRequestCodes
    {
    }
}
