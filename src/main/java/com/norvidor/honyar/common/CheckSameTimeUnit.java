/*
 * Decides whether a new on or off moment would land on the exact second at which an existing
 * schedule on the same device does the opposite. It covers one-shot timers, weekly periodic tasks
 * and cycle timers. Each check pairs the new item's on time with existing off times, and its off
 * time with existing on times. Every entry point reads the device's timer, periodic and cycle
 * lists afresh and returns true at the first hit, so the order of checks never changes the result.
 * Weekday overlap between repeating schedules is settled by querySameWeekDay, where a schedule
 * with no weekday selected counts as today only.
 */
package com.norvidor.honyar.common;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.honyar.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Holds no state: each method is static and depends only on its arguments, the device lists it
 * reads, and the current time obtained through CommonUnit.
 */
public class CheckSameTimeUnit {
    
    // 判断当天定时是否有完全重合的定时
    public static boolean checkExistSameTime (BLSP2TimerTaskInfo taskInfo, ManageDevice mControldDevice) {
        // The on half is checked only when onEnable is 1 and the off half only when offEnable is
        // 1, so a timer with neither flag set always gets false.
        if (taskInfo.onEnable == 1) {
            // Another timer clashes only if its off flag is set and all six date-time fields match
            // exactly. For example, an on time of 08:00:00 on a given date matches an off time of
            // 08:00:00 on that same date, but not one at 08:00:01.
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                if (info.offEnable == 1) {
                    if (taskInfo.onTime.year == info.offTime.year &&
                            taskInfo.onTime.month == info.offTime.month &&
                            taskInfo.onTime.day == info.offTime.day &&
                            taskInfo.onTime.hour == info.offTime.hour &&
                            taskInfo.onTime.minute == info.offTime.minute &&
                            taskInfo.onTime.second == info.offTime.second) {
                        
                        return true;
                    }
                }
            }
            
            
            // Periodic tasks whose mask is 1 are passed over, so they can never cause a clash
            // here.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (info.mask != 1) {
                    // Periodic tasks carry no date, so a clash today needs today's weekday flag
                    // set and a timer day-of-month equal to today's. Only the day field is
                    // compared with today, not the month or year.
                    if (info.weeks[CommonUnit.getWeekByDate()] == 1 && 
                         taskInfo.onTime.day == CommonUnit.getDayByMill(System.currentTimeMillis()) &&
                         taskInfo.onTime.hour == info.offHour &&
                            taskInfo.onTime.minute == info.offMin &&
                            taskInfo.onTime.second == info.offSec) {
                            
                        return true;
                    }
                    
                    // A timer whose day-of-month differs from today's is compared against the next
                    // weekday slot. The index wraps at the end of the week: a current index of 6
                    // gives 6 + 1 == 7, so slot 0 is used.
                    if (info.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0 : CommonUnit.getWeekByDate() + 1] == 1 &&
                            taskInfo.onTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                        if (taskInfo.onTime.hour == info.offHour &&
                                taskInfo.onTime.minute == info.offMin &&
                                taskInfo.onTime.second == info.offSec) {
                            return true;
                        }
                    }
                }
            }
        }
        
        // This mirrors the on half: the timer's off time is compared with the on times of existing
        // timers and unmasked periodic tasks.
        if (taskInfo.offEnable == 1) {
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                if (info.onEnable == 1) {
                    if (taskInfo.offTime.year == info.onTime.year &&
                            taskInfo.offTime.month == info.onTime.month &&
                            taskInfo.offTime.day == info.onTime.day &&
                            taskInfo.offTime.hour == info.onTime.hour &&
                            taskInfo.offTime.minute == info.onTime.minute &&
                            taskInfo.offTime.second == info.onTime.second) {
                        
                        return true;
                    }
                }
            }
            
            // This uses the same today and next-day weekday logic as the on half, but compares
            // against each periodic task's onHour, onMin and onSec.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (info.mask != 1) {
                    if (info.weeks[CommonUnit.getWeekByDate()] == 1 && 
                         taskInfo.offTime.day == CommonUnit.getDayByMill(System.currentTimeMillis()) &&
                         taskInfo.offTime.hour == info.onHour &&
                            taskInfo.offTime.minute == info.onMin &&
                            taskInfo.offTime.second == info.onSec) {
                        return true;
                    }
                    
                    if (info.weeks[CommonUnit.getWeekByDate() + 1 == 7 ? 0 : CommonUnit.getWeekByDate() + 1] == 1 &&
                            taskInfo.offTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                        if (taskInfo.offTime.hour == info.onHour &&
                                taskInfo.offTime.minute == info.onMin &&
                                taskInfo.offTime.second == info.onSec) {
                            return true;
                        }
                    }
                }
            }
        }
        // This is reached when no enabled half matched anything, including when both lists are
        // empty.
        return false;
    }
    
    // 判断当前周期内是否存在有时间重合的周期
    public static boolean checkExistSameTime (SpminiPeriodicTaskInfo mSpminiPeriodicTaskInfo, 
            ArrayList<SpminiPeriodicTaskInfo> periodTaskList, ManageDevice mControldDevice, int currentWeekDay) {
        // The on half runs only if onHour is 0 to 23 and onMin and onSec are 0 to 59. An
        // out-of-range value skips every on-side check but does not stop the off half below.
        // currentWeekDay indexes weeks directly, so it must be 0 to 6.
        if (mSpminiPeriodicTaskInfo.onHour >= 0 && mSpminiPeriodicTaskInfo.onHour < 24 &&
                mSpminiPeriodicTaskInfo.onMin >= 0 && mSpminiPeriodicTaskInfo.onMin < 60 &&
                        mSpminiPeriodicTaskInfo.onSec >= 0 && mSpminiPeriodicTaskInfo.onSec < 60) {
            
            // 检验是否和定时任务有相同
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
            // 当前未结束定时的开时间段
            if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay] == 1 &&
                    mSpminiPeriodicTaskInfo.onHour == info.offTime.hour &&
                    mSpminiPeriodicTaskInfo.onMin == info.offTime.minute &&
                    mSpminiPeriodicTaskInfo.onSec == info.offTime.second &&
                    info.offTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                return true;
            }
            
            // 非当天定时与明天的开时间段
            if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                    mSpminiPeriodicTaskInfo.onHour == info.offTime.hour &&
                    mSpminiPeriodicTaskInfo.onMin == info.offTime.minute &&
                    mSpminiPeriodicTaskInfo.onSec == info.offTime.second &&
                    info.offTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    // Timer entries are compared here without looking at their onEnable or
                    // offEnable flags. The day-of-month test picks whether the timer is matched
                    // against today's weekday flag or the next one.
                    return true;
                }
            }
            
            // Periodic tasks come from the caller's periodTaskList, not from the device, so the
            // caller decides which tasks take part. Entries with mask 1 are still skipped.
            for (SpminiPeriodicTaskInfo info : periodTaskList) {
                if (info.mask != 1) {
                    if (mSpminiPeriodicTaskInfo.onHour == info.offHour &&
                        mSpminiPeriodicTaskInfo.onMin == info.offMin &&
                            mSpminiPeriodicTaskInfo.onSec == info.offSec) {
                        // Matching hour, minute and second alone are not enough. The two weekday
                        // arrays must also share a day: for example, Monday-only against
                        // Monday-and-Friday passes, while Monday-only against Friday-only does
                        // not.
                        if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, info.weeks, currentWeekDay)) {
                            return true;
                        }
                    }
                }
            }
            
            // 检验是否存在有循环控电
            // The new on time is paired with each cycle timer's end time, and the off time below
            // with its start time. This follows the same on/off pairing used for timers and
            // periodic tasks.
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                // Cycle timers are taken from the device with no mask filter, and every one in the
                // list is tested.
                if (mSpminiPeriodicTaskInfo.onHour == timer.endHour && 
                        mSpminiPeriodicTaskInfo.onMin == timer.endMinute &&
                        mSpminiPeriodicTaskInfo.onSec == timer.endSecond) {
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        
        
        // The off half is independent of the on half's range check, so a valid off time is still
        // checked when the on time was out of range.
        if (mSpminiPeriodicTaskInfo.offHour >= 0 && mSpminiPeriodicTaskInfo.offHour < 24 &&
                mSpminiPeriodicTaskInfo.offMin >= 0 && mSpminiPeriodicTaskInfo.offMin < 60 &&
                        mSpminiPeriodicTaskInfo.offSec >= 0 && mSpminiPeriodicTaskInfo.offSec < 60) {
            // The new off time is compared with each timer's on time, using today's weekday when
            // the timer's day equals today and the next weekday otherwise.
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                // 当前未结束定时
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay] == 1 &&
                        mSpminiPeriodicTaskInfo.offHour == info.onTime.hour &&
                        mSpminiPeriodicTaskInfo.offMin == info.onTime.minute &&
                        mSpminiPeriodicTaskInfo.offSec == info.onTime.second &&
                        info.onTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
                // 非当天定时与明天的关时间段
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                        mSpminiPeriodicTaskInfo.offHour == info.onTime.hour &&
                        mSpminiPeriodicTaskInfo.offMin == info.onTime.minute &&
                        mSpminiPeriodicTaskInfo.offSec == info.onTime.second &&
                        info.onTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
            }
            
            // Unmasked periodic tasks in the caller's list clash when their on time equals the new
            // off time on a shared weekday.
            for (SpminiPeriodicTaskInfo info : periodTaskList) {
                if (info.mask != 1) {
                    if (mSpminiPeriodicTaskInfo.offHour == info.onHour &&
                        mSpminiPeriodicTaskInfo.offMin == info.onMin &&
                            mSpminiPeriodicTaskInfo.offSec == info.onSec) {
                        if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, info.weeks, currentWeekDay)) {
                            return true;
                        }
                        
                    }
                }
            }
            
            // The new off time is compared with each cycle timer's start time, which completes the
            // opposite pairing used for the on half.
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                if (mSpminiPeriodicTaskInfo.offHour == timer.startHour && 
                        mSpminiPeriodicTaskInfo.offMin == timer.startMinute &&
                        mSpminiPeriodicTaskInfo.offSec == timer.startSecond) { 
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        
        
        // A false result means neither in-range half matched any timer, periodic task or cycle
        // timer.
        return false;
    }

    // 判断当前周期内是否存在有时间重合的周期, 不区分周期是否被屏蔽
    public static boolean checkExistSamePeriodTime (SpminiPeriodicTaskInfo mSpminiPeriodicTaskInfo, 
        ManageDevice mControldDevice, int currentWeekDay) {
        // This follows the same steps as the overload that takes periodTaskList. It differs in
        // reading periodic tasks from the device and not skipping any by mask, so masked tasks
        // also count as clashes.
        if (mSpminiPeriodicTaskInfo.onHour >= 0 && mSpminiPeriodicTaskInfo.onHour < 24 &&
                mSpminiPeriodicTaskInfo.onMin >= 0 && mSpminiPeriodicTaskInfo.onMin < 60 &&
                        mSpminiPeriodicTaskInfo.onSec >= 0 && mSpminiPeriodicTaskInfo.onSec < 60) {
            
            // 检验是否和定时任务有相同
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                // 当前未结束定时的开时间段
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay] == 1 &&
                        mSpminiPeriodicTaskInfo.onHour == info.offTime.hour &&
                        mSpminiPeriodicTaskInfo.onMin == info.offTime.minute &&
                        mSpminiPeriodicTaskInfo.onSec == info.offTime.second &&
                        info.offTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
                // 非当天定时与明天的开时间段
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                        mSpminiPeriodicTaskInfo.onHour == info.offTime.hour &&
                        mSpminiPeriodicTaskInfo.onMin == info.offTime.minute &&
                        mSpminiPeriodicTaskInfo.onSec == info.offTime.second &&
                        info.offTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
            }
            
            // Every periodic task on the device is compared, masked or not, and a time match still
            // needs a shared weekday.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (mSpminiPeriodicTaskInfo.onHour == info.offHour &&
                    mSpminiPeriodicTaskInfo.onMin == info.offMin &&
                            mSpminiPeriodicTaskInfo.onSec == info.offSec) {
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, info.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
            
            // 检验是否存在有循环控电
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                if (mSpminiPeriodicTaskInfo.onHour == timer.endHour && 
                        mSpminiPeriodicTaskInfo.onMin == timer.endMinute &&
                        mSpminiPeriodicTaskInfo.onSec == timer.endSecond) {
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        
        
        // The off half runs only for an off time within 0 to 23 hours and 0 to 59 minutes and
        // seconds.
        if (mSpminiPeriodicTaskInfo.offHour >= 0 && mSpminiPeriodicTaskInfo.offHour < 24 &&
                mSpminiPeriodicTaskInfo.offMin >= 0 && mSpminiPeriodicTaskInfo.offMin < 60 &&
                        mSpminiPeriodicTaskInfo.offSec >= 0 && mSpminiPeriodicTaskInfo.offSec < 60) {
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                // 当前未结束定时
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay] == 1 &&
                        mSpminiPeriodicTaskInfo.offHour == info.onTime.hour &&
                        mSpminiPeriodicTaskInfo.offMin == info.onTime.minute &&
                        mSpminiPeriodicTaskInfo.offSec == info.onTime.second &&
                        info.onTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
                // 非当天定时与明天的关时间段
                if (mSpminiPeriodicTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                        mSpminiPeriodicTaskInfo.offHour == info.onTime.hour &&
                        mSpminiPeriodicTaskInfo.offMin == info.onTime.minute &&
                        mSpminiPeriodicTaskInfo.offSec == info.onTime.second &&
                        info.onTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
            }
            
            // As in the on half, the device's periodic tasks are compared here without a mask
            // filter.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (mSpminiPeriodicTaskInfo.offHour == info.onHour &&
                    mSpminiPeriodicTaskInfo.offMin == info.onMin &&
                            mSpminiPeriodicTaskInfo.offSec == info.onSec) {
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, info.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
            
            // The off time is paired with each cycle timer's start, so the new period's off cannot
            // land on a moment when a cycle timer starts.
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                if (mSpminiPeriodicTaskInfo.offHour == timer.startHour && 
                        mSpminiPeriodicTaskInfo.offMin == timer.startMinute &&
                        mSpminiPeriodicTaskInfo.offSec == timer.startSecond) {
                    if (querySameWeekDay(mSpminiPeriodicTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        // This is reached when neither half found a clash or both halves were out of range.
        return false;
    }
    
    
    // 检验当前周期内是否存在有循环控电的时间段和周期
    public static boolean checkExistSameTime (SpminiCycleTimer cycleTaskInfo, ManageDevice mControldDevice, 
            int currentWeekDay) {
        // A cycle timer's start is treated like an on time and checked against existing off times.
        // Its end is treated like an off time and checked further down. Both halves need values
        // within 0 to 23 hours and 0 to 59 minutes and seconds.
        if (cycleTaskInfo.startHour >= 0 && cycleTaskInfo.startHour < 24 &&
                cycleTaskInfo.startMinute >= 0 && cycleTaskInfo.startMinute < 60 &&
                    cycleTaskInfo.startSecond >= 0 && cycleTaskInfo.startSecond < 60) {
            
            // 检验是否和定时任务有相同
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                // 当前未结束定时的开时间段
                if (cycleTaskInfo.weeks[currentWeekDay] == 1 &&
                        cycleTaskInfo.startHour == info.offTime.hour &&
                        cycleTaskInfo.startMinute == info.offTime.minute &&
                        cycleTaskInfo.startSecond == info.offTime.second &&
                        info.offTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
                // 非当天定时与明天的开时间段
                if (cycleTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                        cycleTaskInfo.startHour == info.offTime.hour &&
                        cycleTaskInfo.startMinute == info.offTime.minute &&
                        cycleTaskInfo.startSecond == info.offTime.second &&
                                info.offTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
            }
            
            
            // Periodic tasks from the device with mask 1 are skipped. The rest clash when their
            // off time equals this start and a weekday is shared.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (info.mask != 1) {
                    if (cycleTaskInfo.startHour == info.offHour &&
                        cycleTaskInfo.startMinute == info.offMin &&
                            cycleTaskInfo.startSecond == info.offSec) {
                        if (querySameWeekDay(cycleTaskInfo.weeks, info.weeks, currentWeekDay)) {
                            return true;
                        }
                    }
                }
            }
            
            // 检验是否存在有循环控电
            // Start is paired only with other cycle timers' ends. Start against start is not
            // checked.
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                if (cycleTaskInfo.startHour == timer.endHour && 
                        cycleTaskInfo.startMinute == timer.endMinute &&
                        cycleTaskInfo.startSecond == timer.endSecond) {
                    if (querySameWeekDay(cycleTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        
        
        // The end half runs even if the start was out of range, and it mirrors the start half with
        // on times in place of off times.
        if (cycleTaskInfo.endHour >= 0 && cycleTaskInfo.endHour < 24 &&
                cycleTaskInfo.endMinute >= 0 && cycleTaskInfo.endMinute < 60 &&
                    cycleTaskInfo.endSecond >= 0 && cycleTaskInfo.endSecond < 60) {
            for (BLSP2TimerTaskInfo info : mControldDevice.getSpminiInfo().timerTaskList) {
                // 当前未结束定时
                if (cycleTaskInfo.weeks[currentWeekDay] == 1 &&
                        cycleTaskInfo.endHour == info.onTime.hour &&
                        cycleTaskInfo.endMinute == info.onTime.minute &&
                        cycleTaskInfo.endSecond == info.onTime.second &&
                        info.onTime.day == CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
                // 非当天定时与明天的关时间段
                if (cycleTaskInfo.weeks[currentWeekDay + 1 == 7 ? 0 : currentWeekDay + 1] == 1 &&
                        cycleTaskInfo.endHour == info.onTime.hour &&
                        cycleTaskInfo.endMinute == info.onTime.minute &&
                        cycleTaskInfo.endSecond == info.onTime.second &&
                            info.onTime.day != CommonUnit.getDayByMill(System.currentTimeMillis())) {
                    return true;
                }
                
            }
            
            // An unmasked periodic task clashes when its on time equals this cycle timer's end on
            // a shared weekday.
            for (SpminiPeriodicTaskInfo info : mControldDevice.getSpminiInfo().periodicTaskList) {
                if (info.mask != 1) {
                    if (cycleTaskInfo.endHour == info.onHour &&
                        cycleTaskInfo.endMinute == info.onMin &&
                            cycleTaskInfo.endSecond == info.onSec) {
                        if (querySameWeekDay(cycleTaskInfo.weeks, info.weeks, currentWeekDay)) {
                            return true;
                        }
                    }
                }
            }
            
            // Another cycle timer clashes when its start equals this end and the weekday arrays
            // overlap.
            for(SpminiCycleTimer timer : mControldDevice.getSpMiniCycleTaskList()) {
                if (cycleTaskInfo.endHour == timer.startHour && 
                        cycleTaskInfo.endMinute == timer.startMinute &&
                        cycleTaskInfo.endSecond == timer.startSecond) { 
                    if (querySameWeekDay(cycleTaskInfo.weeks, timer.weeks, currentWeekDay)) {
                        return true;
                    }
                }
            }
        }
        
        
        // A false result means no timer, periodic task or cycle timer on the device shares a
        // moment with this cycle timer's start or end.
        return false;
    }
    
    /**
     * Returns true when two weekday arrays share a day. If they share none, a schedule with no day
     * selected is treated as running only on currentWeekDay.
     */
    private static boolean querySameWeekDay(int[] week1, int[] week2, int currentWeekDay) {
        boolean isSame = true;
        // This loops over week1's length, so week2 must be at least as long. Any index where both
        // arrays hold 1 returns true at once.
        for (int i = 0; i < week1.length; i++) {
            if (week1[i] == week2[i] && week1[i] == 1) {
                return isSame;
            } 
        }
        // 一次性周期按当天处理
        if ((week1[currentWeekDay] == week2[currentWeekDay]) &&
                (checkTimerNever(week1) && checkTimerNever(week2))) {
        } else if ((week1[currentWeekDay] == 1) && checkTimerNever(week2)) {
        } else if ((week2[currentWeekDay] == 1) && checkTimerNever(week1)) {
        } else {
            // The three empty branches above each leave isSame true. Both arrays being empty
            // passes the first, because both hold 0 at currentWeekDay. An empty week2 passes when
            // week1 has today set, and an empty week1 passes when week2 has today set. For
            // example, with currentWeekDay 2, week1 {0,0,1,0,0,0,0} and an all-zero week2 give
            // true. Any other combination with no shared day ends here as false.
            isSame = false;
        }
        return isSame;
    }
    
    /**
     * Builds epoch milliseconds for the given time of day, shifted by addDay days from today in
     * the default time zone. Only hour, minute and second are set, so the millisecond field keeps
     * the current time's value.
     */
    private static long getTime(int hour, int min, int sec, int addDay){
        Calendar calender=Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, min);
        calender.set(Calendar.SECOND, sec);
        // Adding days after setting the time lets Calendar roll across month and year ends. For
        // example, 10:00:00 with addDay 1 on the last day of a month gives 10:00:00 on the first
        // of the next month.
        calender.add(Calendar.DATE, addDay);
        return calender.getTimeInMillis();
    }
    
    // 没有选中任何一天时返回 true
    private static boolean checkTimerNever(int[] weeks) {
        // Returns false at the first element equal to 1, so a weekday array with no day set,
        // including an empty array, returns true.
        for (int week : weeks) {
            if (week == 1)
                return false;
        }
        return true;
    }
    
}
