package com.torretro.carrental.views.ruler;

/**
 * 刻度尺上的一段时间区间（RulerView2 只保存其列表）
 */
public class TimeInterval {
}
