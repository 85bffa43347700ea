package unnamed

import android.content.Context
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.push.PushService
import com.tornetra.animal_elimination.push.bean.PushToken

/**
 * JPush as the app's push service. AppContext starts JPush first, so init only hands the registration id
 * to AppContext; an empty id (JPush not registered yet) is not handed on.
 */
class PushServiceImpl : PushService {
    override fun init(context: Context) {
        val registrationId = JPushInterface.getRegistrationID(context)
        if (!TextUtils.isEmpty(registrationId)) {
            AppContext.instance.setPushId(PushToken(registrationId, TYPE_JPUSH))
        }
    }

    companion object {
        const val TYPE_JPUSH = 1
    }
}
