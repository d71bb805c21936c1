/*
 * Date helpers: parsing text with a given pattern, and reading the current wall-clock time in a
 * user's configured time zone.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 按格式解析日期，格式不符时为null
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // A new formatter is made per call. Text that cannot be parsed from its start returns
            // null, while text with extra characters after a valid prefix still parses.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 用户时区的当前时间：用户（bos_user）的时区 timezone 上的钟点，未设置时为系统时区
     */
    public static Date getUserTimeZoneNow(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("id,timezone",
                new QFilter[]{new QFilter("id", "=", userId)});
        String zone = user == null ? null : user.getString("timezone");
        // A missing user row is handled the same as an empty timezone and falls back to the system
        // clock.
        if (zone == null || zone.isEmpty()) {
            return new Date();
        }
        // The user's clock reading is placed in the system zone. With the system on UTC and the
        // user on UTC+8, the result is eight hours after the real instant and prints as the user's
        // local time. An unknown zone id makes ZoneId.of throw.
        LocalDateTime userNow = LocalDateTime.now(ZoneId.of(zone));
        return Date.from(userNow.atZone(ZoneId.systemDefault()).toInstant());
    }
}
