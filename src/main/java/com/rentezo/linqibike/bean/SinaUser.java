package com.rentezo.linqibike.bean;

/**
 * 新浪微博用户信息（JSONAnalysis.userAnalysis 用 Gson 解析的目标；没有调用方读取其字段）
 */
public class SinaUser {
}
