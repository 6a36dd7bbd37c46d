package llc.profigames.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import llc.profigames.framework.SQActivity;

public class MemoryInfo
{
    private Context m_context;
    private ActivityManager m_activity_manager;
    ActivityManager.MemoryInfo m_info;
    android.os.Debug.MemoryInfo m_pinfo; // текущее состояние памяти для процесса, который владеет объектом.


    /**
     * getInfo returns this same array each time and overwrites it, so copy values that must be
     * kept.
     */
    int[] result = new int[2];

    public MemoryInfo()
    {
        m_context = SQActivity.getInstance().getApplicationContext();
        m_activity_manager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        m_info = new ActivityManager.MemoryInfo();
        m_pinfo = new Debug.MemoryInfo();
    }

    public int[] getInfo()
    {
        m_activity_manager.getMemoryInfo(m_info);
        Debug.getMemoryInfo(m_pinfo);
        // getTotalPrivateDirty is in kB, so multiplying by 1024 gives bytes. For example, 51200 kB
        // gives 52428800.
        result[0] = m_pinfo.getTotalPrivateDirty() * 1024; // используемая память, выделенная программе
        // availMem is in bytes, capped at Integer.MAX_VALUE so that it fits the int.
        result[1] = (int)Math.min(m_info.availMem, Integer.MAX_VALUE); // доступная память

        return result;
    }
}
