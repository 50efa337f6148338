/*
 * Turns delivery slots into display text and into groupings by day. Slot dates arrive as
 * yyyy-MM-dd strings and are parsed with one shared SimpleDateFormat. Each date is then labelled
 * as today, tomorrow, or a weekday plus a date rendered with the commerce date format held by
 * CommerceRepository. getDeliverySlotsMap builds the day-keyed map through getDayOfWeekFromDate.
 * getDeliverySlotsDaysAvailable reduces such a map to the days that hold at least one available
 * slot.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.languages.Languages
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Objects

abstract class DeliverySlotsUtils {

    /**
     * Day labels are read from Languages when the enum is first initialized. requireNonNull throws
     * with the given message if any getter returns null, which fails initialization of the whole
     * enum. UNKNOWN carries fixed text and is the no-match marker checked in getDeliverySlotsMap
     * and returned by getDayOfWeekFromDate.
     */
    enum class DayOfWeek(var value: String) {
        MONDAY(Objects.requireNonNull(Languages.getJour1(), "getJour1() must not be null")),
        TUESDAY(Objects.requireNonNull(Languages.getJour2(), "getJour2() must not be null")),
        WEDNESDAY(Objects.requireNonNull(Languages.getJour3(), "getJour3() must not be null")),
        THURSDAY(Objects.requireNonNull(Languages.getJour4(), "getJour4() must not be null")),
        FRIDAY(Objects.requireNonNull(Languages.getJour5(), "getJour5() must not be null")),
        SATURDAY(Objects.requireNonNull(Languages.getJour6(), "getJour6() must not be null")),
        SUNDAY(Objects.requireNonNull(Languages.getJour7(), "getJour7() must not be null")),
        TODAY(Objects.requireNonNull(Languages.getToday(), "getToday() must not be null")),
        TOMORROW(Objects.requireNonNull(Languages.getTomorrow(), "getTomorrow() must not be null")),
        UNKNOWN("Unknown");

        companion object
    }

    companion object {

        private val API_DATE_FORMAT = "yyyy-MM-dd"
        /**
         * A single formatter is shared by the parsing in getDayOfWeekFromDate and the formatting
         * in isDateInNextDays, so both sides use the same yyyy-MM-dd pattern.
         */
        private val simpleDateFormat = SimpleDateFormat(API_DATE_FORMAT)

        /**
         * Produces "start - end" by formatting info_start and info_end with the hour format from
         * the commerce infos held in CommerceRepository.
         */
        fun getTimeSlotString(deliverySlots: GBDeliverySlots): String {
            val time = StringBuilder()
            val hourDateFormat =
                CommerceRepository.getInstance().commerceInfos.value?.gbCommerceDateTimeFormat?.hourDateFormat
            val deliverySlotsStartTime =
                Utils.getFormattedDate(
                    CommonConstants.CommonFormater(hourDateFormat), deliverySlots.info_start
                )
            val deliverySlotsEndTime =
                Utils.getFormattedDate(
                    CommonConstants.CommonFormater(hourDateFormat), deliverySlots.info_end
                )
            time.append(deliverySlotsStartTime)
                .append(" - ")
                .append(deliverySlotsEndTime)
            return time.toString()
        }

        // Groups the slots by day label; unavailable slots are skipped when withUnavailable is true
        fun getDeliverySlotsMap(deliverySlotsList: List<GBDeliverySlots>?, withUnavailable: Boolean): HashMap<String, ArrayList<GBDeliverySlots>> {
            // LinkedHashMap keeps the days in the order their first slot appears in the input, not
            // in hash order. The !! on available throws if a slot has no availability flag.
            val map = LinkedHashMap<String, ArrayList<GBDeliverySlots>>()
            val tempSlots = ArrayList<GBDeliverySlots>()
            if (!deliverySlotsList.isNullOrEmpty()) {
                for (deliverySlot in deliverySlotsList) {
                    if (!deliverySlot.available!! && withUnavailable) continue
                    val day = getDayOfWeekFromDate(deliverySlot.date)
                    if (day != DayOfWeek.UNKNOWN.value) {
                        // Reuses the day's list when it exists, otherwise starts a new one. Slots
                        // whose label came back as UNKNOWN never reach this point and are dropped.
                        val slots = if (!map.containsKey(day)) ArrayList() else map[day]!!
                        slots.add(deliverySlot)
                        map[day] = slots
                    }
                }
            }

            return map
        }

        fun getSimpleDateFormat(): SimpleDateFormat {
            return simpleDateFormat
        }

        /**
         * Returns the TODAY label when the date matches the current date and the TOMORROW label
         * when it matches the next day. Otherwise it returns the weekday label passed through
         * getDateFormatted, with the first letter uppercased. For example, a date two days ahead
         * fails both checks and takes the weekday branch. The string must match yyyy-MM-dd, or
         * parse throws ParseException.
         */
        fun getDayOfWeekFromDate(dateString: String?): String {
            val calendar = Calendar.getInstance()
            val date = getSimpleDateFormat().parse(dateString)
            calendar.time = date!!
            if (isDateInNextDays(date, 0)) return DayOfWeek.TODAY.value
            if (isDateInNextDays(date, 1)) return DayOfWeek.TOMORROW.value

            val day = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> DayOfWeek.SUNDAY
                Calendar.MONDAY -> DayOfWeek.MONDAY
                Calendar.TUESDAY -> DayOfWeek.TUESDAY
                Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY
                Calendar.THURSDAY -> DayOfWeek.THURSDAY
                Calendar.FRIDAY -> DayOfWeek.FRIDAY
                Calendar.SATURDAY -> DayOfWeek.SATURDAY
                else -> return DayOfWeek.UNKNOWN.value
            }
            return Utils.upperCaseFirstLetter(getDateFormatted(day.value, dateString))
        }

        /**
         * Checks whether date falls on the calendar day numberOfDay days after now. Both sides are
         * reduced to yyyy-MM-dd strings, so the time of day is ignored. With 0 it matches only
         * today and with 1 only tomorrow; it tests a single day, not a range.
         */
        fun isDateInNextDays(date: Date, numberOfDay: Int): Boolean {
            val calendarDate = Calendar.getInstance()
            calendarDate.time = date

            val calendarNow: Calendar = GregorianCalendar()
            calendarNow.add(Calendar.DAY_OF_MONTH, numberOfDay)

            val simpleDateFormat = getSimpleDateFormat()
            val dateStr = simpleDateFormat.format(calendarDate.time)
            val currentDate = simpleDateFormat.format(calendarNow.time)
            return dateStr == currentDate
        }

        /**
         * Returns true as soon as one slot is available, and false for a null, empty or
         * all-unavailable list. A null available flag throws.
         */
        fun hasDeliverySlotsAvailable(deliverySlotsUsable: List<GBDeliverySlots>?): Boolean {
            if (!deliverySlotsUsable.isNullOrEmpty()) {
                for (deliverySlots in deliverySlotsUsable) {
                    if (deliverySlots.available!!) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Collects the keys whose list holds at least one available slot, and the break adds each
         * day only once. The order follows the map's key iteration, which is insertion order when
         * a LinkedHashMap is passed.
         */
        fun getDeliverySlotsDaysAvailable(dayHashMap: HashMap<String, List<GBDeliverySlots>>?): List<String> {
            val listDate = ArrayList<String>()
            if (dayHashMap != null) {
                for (day in dayHashMap.keys) {
                    if (dayHashMap[day] != null) {
                        for (deliverySlots in dayHashMap[day]!!) {
                            if (deliverySlots.available!!) {
                                listDate.add(day)
                                break
                            }
                        }
                    }
                }
            }
            return listDate
        }

        /**
         * Two slots match when start, end and date are all equal. If either slot is null,
         * including when both are, the result is false.
         */
        fun compareDeliverySlots(deliverySlots: GBDeliverySlots?, deliverySlots1: GBDeliverySlots?): Boolean {
            return  (deliverySlots != null
                    && deliverySlots1 != null
                    && deliverySlots.info_start == deliverySlots1.info_start
                    && deliverySlots.info_end == deliverySlots1.info_end
                    && deliverySlots.date == deliverySlots1.date)
        }

        /**
         * Formats date with the commerce date format and prefixes dayOfWeek unless the pattern
         * already shows a weekday. For example, with a pattern lacking c, C, e and E, label X and
         * formatted date Y give "X - Y". The !! on timeFormat throws when the commerce infos or
         * their date format are missing.
         */
        fun getDateFormatted(dayOfWeek: String, date: String?): String {
            val timeFormat = CommerceRepository.getInstance().commerceInfos.value?.gbCommerceDateTimeFormat?.dateFormat
            val day = Utils.upperCaseFirstLetter(
                Utils.getFormattedDate(
                    CommonConstants.CommonFormater(timeFormat), date
                )
            )

            // The date format already prints the day of the week, so no prefix is needed
            if (timeFormat!!.contains("c") || timeFormat.contains("C") || timeFormat.contains("e") || timeFormat.contains("E")) {
                return day
            }
            return "$dayOfWeek - $day"
        }
    }
}
