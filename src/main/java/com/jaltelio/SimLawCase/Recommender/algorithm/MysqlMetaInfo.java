/*
 * Turns two hierarchical code tables into maps from each name to its parent's name, and prints
 * them. Each loader runs one SELECT through the MysqlDrv it is given. It collects code→parent-code
 * and code→name maps from the rows, then joins them so that keys and values are names, not codes.
 * main connects before both loads and disconnects after them, so the loaders expect a connected
 * MysqlDrv and leave it open.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.database.MysqlDrv;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class MysqlMetaInfo {

    /**
     * Runs both loaders on one connection, prints each result as pretty-printed JSON, then prints
     * the elapsed wall time in milliseconds.
     */
    public static void main(String[] args) throws Exception{
        long beginTime = System.currentTimeMillis();
        MysqlDrv mysqlDrv = new MysqlDrv();
        mysqlDrv.connSQL();
        Map<String,String> level = GetLevelAYInfo(mysqlDrv);
        Map<String,String> level1 = GetLevelFYInfo(mysqlDrv);
        System.out.println(JSON.toJSONString(level,true));
        System.out.println(JSON.toJSONString(level1,true));
        mysqlDrv.deconnSQL();
        long endTime = System.currentTimeMillis();
        System.out.println("总共消耗时间为："+(endTime - beginTime) + "毫秒");
    }


    /**
     * Reads tb_dim_fy and maps each name to its parent's name. Example: rows (c1, c0, "X") and
     * (c0, null, "Y") give {"X"→"Y", "Y"→null}. A parent code with no row of its own also yields a
     * null value.
     */
    public static Map<String, String> GetLevelFYInfo(MysqlDrv mysqlDrv) throws Exception{
        ResultSet rs = null;
        Map<String,String> levelRetInfo = new HashMap<String,String>();
        Map<String,String> levelInfo = new HashMap<String,String>();
        Map<String,String> keyValInfo = new HashMap<String,String>();
        String ss = "select fy_code,per_fy_code,fy_name from tb_dim_fy";
        rs = mysqlDrv.selectSQL(ss);
        long beginTime = System.currentTimeMillis();
        while(rs.next()){
            String code = rs.getString("fy_code");
            String chief_code = rs.getString("per_fy_code");
            String name = rs.getString("fy_name");
            // Only the first row seen for a code counts; later rows with the same code are
            // ignored.
            if(!levelInfo.containsKey(code)){
                levelInfo.put(code, chief_code);
            }
            if(!keyValInfo.containsKey(code)){
                keyValInfo.put(code, name);
            }
        }
        rs.close();
        for(Map.Entry<String,String> entry : levelInfo.entrySet())
        {
            // When two codes share a name, the first entry in HashMap iteration order wins, so
            // table order does not decide which parent is kept.
            if(!levelRetInfo.containsKey(keyValInfo.get(entry.getKey()))){
                levelRetInfo.put(keyValInfo.get(entry.getKey()), keyValInfo.get(entry.getValue()));
            }
        }
        return levelRetInfo;
    }


    /**
     * Same join as GetLevelFYInfo, but over tb_dim_ay_2016 and its code, chief_code and name
     * columns.
     */
    public static Map<String, String> GetLevelAYInfo(MysqlDrv mysqlDrv) throws Exception{
        ResultSet rs = null;
        Map<String,String> levelRetInfo = new HashMap<String,String>();
        Map<String,String> levelInfo = new HashMap<String,String>();
        Map<String,String> keyValInfo = new HashMap<String,String>();
        String ss = "select code,chief_code,name from tb_dim_ay_2016";
        rs = mysqlDrv.selectSQL(ss);
        long beginTime = System.currentTimeMillis();
        while(rs.next()){
            String code = rs.getString("code");
            String chief_code = rs.getString("chief_code");
            String name = rs.getString("name");
            if(!levelInfo.containsKey(code)){
                levelInfo.put(code, chief_code);
            }
            if(!keyValInfo.containsKey(code)){
                keyValInfo.put(code, name);
            }
        }
        rs.close();
        for(Map.Entry<String,String> entry : levelInfo.entrySet())
        {
            if(!levelRetInfo.containsKey(keyValInfo.get(entry.getKey()))){
                levelRetInfo.put(keyValInfo.get(entry.getKey()), keyValInfo.get(entry.getValue()));
            }
        }
        return levelRetInfo;
    }
}
