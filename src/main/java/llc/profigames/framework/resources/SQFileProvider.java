/*
 * Subclasses FileProvider unchanged, adding only AUTHORITY, its content URI authority string.
 */
package llc.profigames.framework.resources;

import android.support.v4.content.FileProvider;

public class SQFileProvider extends FileProvider
{
    public final static String AUTHORITY = "llc.profigames.pokerjet.SQFileProvider";
}
