/*
 * Builds search-filter descriptors for a court-judgment index and drives one query through field
 * statistics and then a similar-case search, printing each result to standard output. main first
 * fills three HashMaps of FilterBDU objects keyed by a label, reusing the single local bdu so each
 * new construction replaces the instance bdu held before. The eleven Match descriptors put into
 * filtersList2 are combined by CustomQueryBuilder.boolQuery into one QueryBuilder. That query is
 * handed first to StatsAlg.FieldStats and then to SimSearchAlg.GetLawSimResult, both with the
 * static Elasticsearch client. The client must be fetched from ClientHelper before those two
 * calls, and any exception from setup or the calls propagates out of main.
 */
package com.jaltelio.SimLawCase.Recommender.algorithm;

import com.alibaba.fastjson.JSON;
import com.jaltelio.SimLawCase.Recommender.client.ClientHelper;
import com.jaltelio.SimLawCase.Recommender.domain.FilterBDU;
import com.jaltelio.SimLawCase.Recommender.domain.FilterType;
import com.jaltelio.SimLawCase.Recommender.domain.QueryType;
import com.jaltelio.SimLawCase.Recommender.domain.RangeBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsBDU;
import com.jaltelio.SimLawCase.Recommender.domain.StatsType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;

/**
 * 整体推荐算法流程的测试入口，数据准备和底层功能测试中的异常全部向外抛出
 */
public class LawSimAlg {

    /**
     * Shared Elasticsearch client, null until main fetches it from the ClientHelper singleton; the
     * statistics call and the similarity search both read it, so it must be set before either
     * runs.
     */
    private static Client client = null;
    /**
     * 主函数
     * @throws IOException
     */
    public static void main(String[] args) throws IOException, Exception {

        // Filter maps keyed by a free label rather than by a fixed rule: a later put with an equal
        // key replaces the earlier descriptor, so each descriptor meant to stay needs its own key.
        Map<String, FilterBDU> filtersList=new HashMap<String, FilterBDU>();
        // Receives the per-section text filters that become the query sent to statistics and
        // similarity search.
        Map<String, FilterBDU> filtersList2=new HashMap<String, FilterBDU>();
        // Collects nested person-attribute Term filters plus the defendant-role filter, each keyed
        // by its full field path.
        Map<String, FilterBDU> filtersList10=new HashMap<String, FilterBDU>();
        // bdu is reassigned by each following constructor call, so setters for a descriptor and
        // its map put have to run before the next construction.
        FilterBDU bdu=new FilterBDU();
        String[] reason={"主要责任","次要责任","全部责任"};
        List<String> Liststrans=new ArrayList<>();
        // These three responsibility values, in this order, are the terms handed to the List
        // descriptor built below.
        Liststrans.add("全部责任");Liststrans.add("主要责任");Liststrans.add("次要责任");

        //比较数值
        bdu=new FilterBDU(FilterType.Must,QueryType.Range,"meta_人物信息.peopleAttrMap.info_总金额",
                new RangeBDU("meta_人物信息.peopleAttrMap.info_总金额",100000,200000),"aaa");
        //模糊精确混合
        bdu=new FilterBDU(FilterType.Probably,QueryType.Fuzzy,"meta_案号","（2016）皖0621刑初209号","aaa");
        //模糊
        bdu=new FilterBDU(FilterType.Must,QueryType.Fuzzy,"meta_法院名称","阜阳市中级人民法院");
        //先拆分再匹配
        bdu=new FilterBDU(FilterType.Must,QueryType.List,"info_事故责任划分",Liststrans);
        // Acts on the List descriptor just constructed; every setter call in this method targets
        // whatever bdu currently refers to.
        bdu.setInfo_group("ccc");
        //精确匹配
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.info_携带凶器",true);
        // Group label and nested flag are set on the instance just created, before it is stored on
        // the next line; the same pair of calls follows each nested meta_人物信息 Term filter.
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        // Keyed by the full field path, so a second filter on the same path in this map would
        // overwrite this one.
        filtersList10.put("meta_人物信息.peopleAttrMap.info_携带凶器",bdu);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.info_自首",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList10.put("meta_人物信息.peopleAttrMap.info_自首",bdu);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.judgmentName","盗窃罪");
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList10.put("meta_人物信息.peopleAttrMap.judgmentName",bdu);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.judgmentNameSize",1);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList10.put("meta_人物信息.peopleAttrMap.judgmentNameSize",bdu);
        //其他类型
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.judgmentName",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        //范围
        bdu=new FilterBDU(FilterType.Must,QueryType.Range,"meta_人物信息.peopleAttrMap.fine",
                new RangeBDU("meta_人物信息.peopleAttrMap.fine",3,10));
        // The fine range descriptor gets a group label but no nested flag, unlike the Term
        // descriptors that follow it.
        bdu.setInfo_group("ccc");
        filtersList.put("meta_人物信息.peopleAttrMap.fine",bdu);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.info_预备犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_预备犯",bdu);
        // From here the descriptors are MustNot Term filters whose value is true, each with group
        // ccc and the nested flag set.
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_自首",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_自首",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_入户盗窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_入户盗窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_扒窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        // This key has no Term- prefix; keys only need to differ from one another, and every label
        // put into filtersList is distinct, so no entry is replaced.
        filtersList.put("info_扒窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_胁从犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_胁从犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.List,"meta_人物信息.peopleAttrMap.info_又聋又哑",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_又聋又哑",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃国有馆藏二级以上文物",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_盗窃国有馆藏二级以上文物",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_主动归还",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_主动归还",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_一年内因盗窃受过行政处罚",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_一年内因盗窃受过行政处罚",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_谅解",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_谅解",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_从犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_从犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃特殊对象",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_盗窃特殊对象",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_前科",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_前科",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_案发前放回原处",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_案发前放回原处",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_损失大于盗窃数额",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_损失大于盗窃数额",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_多次盗窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_多次盗窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_破坏性手段",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_破坏性手段",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃国有馆藏一般文物",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_盗窃国有馆藏一般文物",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_携带凶器",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_携带凶器",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃特殊物资",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_盗窃特殊物资",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_特殊地点盗窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_特殊地点盗窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_14_18周岁",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_14_18周岁",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_突发事件期间盗窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_突发事件期间盗窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_65周岁以上",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_65周岁以上",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_中止犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_中止犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_主犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_主犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_教唆犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_教唆犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_未遂犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_未遂犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃家庭成员或近亲属",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_盗窃家庭成员或近亲属",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_精神病人",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_精神病人",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_一般累犯",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_一般累犯",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_刑事和解",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_刑事和解",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_满75周岁",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_满75周岁",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_因生活所迫学习治病急需",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_因生活所迫学习治病急需",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_因盗窃受过刑事处罚",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_因盗窃受过刑事处罚",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_坦白",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_坦白",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_为违法活动盗窃",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_为违法活动盗窃",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盗窃国有馆藏三级文物",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("info_盗窃国有馆藏三级文物",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_退赃退赔",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_退赃退赔",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_盲人",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_盲人",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_立功",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        filtersList.put("Term-info_立功",bdu);
        // Single-element array used as the List value for the plaintiff and defendant descriptors
        // built below.
        String[] people={"我也不是真的想离婚"};
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.ptype","被告");
        // The defendant-role filter is the only one in filtersList10 with group hhh instead of
        // ccc.
        bdu.setInfo_group("hhh");bdu.setIsnestedfield(true);
        filtersList10.put("meta_人物信息.ptype",bdu);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.pnameType",1);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.info_自首",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        // Keyed by the full field path, so it sits beside the earlier Term-info_自首 entry in
        // filtersList instead of replacing it.
        filtersList.put("meta_人物信息.peopleAttrMap.info_自首",bdu);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_谅解",true);
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        bdu=new FilterBDU(FilterType.MustNot,QueryType.Term,"meta_人物信息.peopleAttrMap.info_事故责任","全部责任");
        bdu.setInfo_group("ccc");bdu.setIsnestedfield(true);
        bdu=new FilterBDU(FilterType.Probably,QueryType.Term,"meta_人物信息.peopleAttrMap.info_酒驾",true);
        bdu.setInfo_group("ccc");
        bdu=new FilterBDU(FilterType.Probably,QueryType.Term,"meta_人物信息.peopleAttrMap.info_坦白",true);
        bdu.setInfo_group("ccc");
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.judgeList.fine",true);
        bdu=new FilterBDU(FilterType.Must,QueryType.Match,"meta_案由","交通肇事罪");
        bdu=new FilterBDU(FilterType.Probably,QueryType.Term,"meta_判决层级","一审","ccc");
        bdu=new FilterBDU(FilterType.Probably,QueryType.List,"meta_原告",people,"ccc");
        bdu=new FilterBDU(FilterType.Probably,QueryType.List,"meta_被告",people,"ccc");
        //其他
        bdu=new FilterBDU(FilterType.Probably,QueryType.Term,"meta_人物信息.peopleAttrMap.info_中止犯",true,"ddd");
        // setIsnestedfield on the same line applies to this new instance, the Term filter with
        // value 0 and group ddd.
        bdu=new FilterBDU(FilterType.Must,QueryType.Term,"meta_人物信息.peopleAttrMap.probationTime",0,"ddd");bdu.setIsnestedfield(true);

        //审判员范围，只给下限
        bdu=new FilterBDU(FilterType.Probably, QueryType.Range,"meta_审判员",
                new RangeBDU("meta_审判员",0.01,null),"bbb");
        // The open-ended range on meta_审判员 is the last entry put into filtersList.
        filtersList.put("meta_审判员",bdu);

        // Fetched after the descriptors are built and before qb2 is used, because the statistics
        // and similarity calls below both need a live client.
        client=ClientHelper.getInstance().getClient();
        // Each section entry is a Probably Match on the text 离婚 with group bbb; the numeric
        // argument differs per section and the trailing flag is true for all eleven.
        filtersList2.put("section_标题",new FilterBDU(FilterType.Probably, QueryType.Match, "section_标题", "离婚","bbb",6,true));
        filtersList2.put("section_落款",new FilterBDU(FilterType.Probably, QueryType.Match, "section_落款", "离婚","bbb",17,true));
        filtersList2.put("section_其他",new FilterBDU(FilterType.Probably, QueryType.Match, "section_其他", "离婚","bbb",17,true));
        filtersList2.put("section_判决主文", new FilterBDU(FilterType.Probably, QueryType.Match, "section_判决主文", "离婚","bbb",15,true));
        filtersList2.put("section_事实构成",new FilterBDU(FilterType.Probably, QueryType.Match, "section_事实构成", "离婚","bbb",10,true));
        filtersList2.put("section_案情简要 ",new FilterBDU(FilterType.Probably, QueryType.Match, "section_案情简要", "离婚","bbb",9,true));
        filtersList2.put("section_相关法条",new FilterBDU(FilterType.Probably, QueryType.Match, "section_相关法条", "离婚","bbb",6,true));
        filtersList2.put("section_裁判依据",new FilterBDU(FilterType.Probably, QueryType.Match, "section_裁判依据", "离婚","bbb",5,true));
        filtersList2.put("section_文书首部",new FilterBDU(FilterType.Probably, QueryType.Match, "section_文书首部", "离婚","bbb",4,true));
        filtersList2.put("section_文书尾部",new FilterBDU(FilterType.Probably, QueryType.Match, "section_文书尾部", "离婚","bbb",3,true));
        filtersList2.put("section_理由",new FilterBDU(FilterType.Probably, QueryType.Match, "section_理由", "离婚","bbb",2,true));
        // Combines the eleven section descriptors into one Elasticsearch QueryBuilder; this same
        // qb2 instance is passed to both the statistics and the similarity search.
        QueryBuilder qb2 = CustomQueryBuilder.boolQuery(filtersList2);
        // QueryBuilder.toString renders the query as JSON, so this prints the request body that
        // the later calls will use.
        System.out.println(qb2);
        //统计
        StatsAlg statsAlg = new StatsAlg();
        // A HashSet does not keep the order the two specs are added in, so code iterating
        // statsData may see them in either order.
        Set<StatsBDU> statsData = new HashSet<StatsBDU>();
        // Each spec pairs a display label with several field names joined by '+' and uses the List
        // statistics type.
        statsData.add(new StatsBDU("程序性信息-地域及法院", "meta_法院_省+meta_法院_市+meta_法院_区县", StatsType.List));
        // The second spec joins a nested person-attribute field and a court field in the same '+'
        // form.
        statsData.add(new StatsBDU("程序性信息-区域裁判类型", "meta_人物信息.peopleAttrMap.info_判罚类型+meta_法院_省", StatsType.List));
        // Runs the statistics for both specs against the documents qb2 matches and returns a map
        // from String keys to sets of values.
        Map<String, Set<Object>> jsonString = statsAlg.FieldStats(client, qb2, statsData);
        // fastjson's second argument true pretty-prints the map with line breaks and indentation.
        System.out.println(JSON.toJSONString(jsonString, true));
        //相似
        long beginTime = System.currentTimeMillis();
        SimSearchAlg simSearchAlg = new SimSearchAlg();
        // Uses the same client and query as the statistics call; the two int arguments are passed
        // to SimSearchAlg unchanged.
        simSearchAlg.GetLawSimResult(client,qb2,5,1);
        long endTime = System.currentTimeMillis();
        // Prints wall-clock milliseconds as the difference of two currentTimeMillis readings; for
        // example, a begin of 1000 and an end of 1350 print 350.
        System.out.println("本次查询统计总共消耗时间为：" + (endTime - beginTime) + "毫秒");
    }

}
