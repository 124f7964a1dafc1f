package com.solravik.util;

/**
 * 城市商圈代码表
 */

public class AirportTable {
	/**
	 * 每行首项为城市代码，其后为商圈代码与商圈名称交替排列
	 */
	public static final String[][] cityAreas = {
			{"CAN", "CANGZHCB", "广州火车站、广交会流花展馆", "CANHCDZB", "广州火车东站、天河体育中心附近", "CANBZHZB", "琶洲国际会展中心附近", "CANBJLB", "北京路步行街、海珠广场", "CANHSDLB", "环市东路附近", "CANSMDB", "沙面岛、上下九步行街", "CANBYSB", "白云山风景区附近", "CANDPJGB", "东圃、经济开发区", "CANZJNB", "珠江南（河南）地区", "CANHDXBB", "新白云国际机场", "CANGZZBB", "广州周边度假区", "GZSTLTPB", "沙太路、天平架附近", "GZPYSQB", "番禺（市桥）附近", "CANZJXCB", "珠江新城附近", "CANDXCB", "大学城", "GZDSTB", "大沙头商圈"
			},
			{"CDE", "CDEXBKFQB", "西部开发区", "CDECDHCB", "火车站", "CDEBSSZB", "避暑山庄", "CDECDSZB", "市中心", "CDEDBKFQB", "东部开发区", "CDEPNSB", "普宁寺"
			},
			{"CGO", "CGOZZJRB", "北郊地区", "CGOZZHCB", "火车站、二七广场商业区", "CGOGYJDB", "老工业基地", "CGOZDXQB", "郑东新区", "CGOJSQB", "商业金融区、省政府地区", "CGOZZJCB", "机场", "CGOEQQB", "市中心", "CGOQITB", "其它", "ZOJSJSZB", "经三路商业区"
			},
			{"CGQ", "CGQCCJRB", "商业金融中心区", "CGQGYQB", "工业区", "CGQCCKFB", "经济技术开发区", "CGQWHJYB", "文化教育区", "CGQQITB", "其它"
			}, {"CH", "CHEXQB", "湘桥区"}, {"CHE", "CHEXQB", "湘桥区"},
			{"CKG", "CKGCQJCB", "机场", "CKGJFBQB", "解放碑地区（市中心）", "CKGRMGCB", "人民广场地区", "CKGCQHCB", "沙坪坝火车站", "CJPQCZ", "陈家坪汽车站", "NPQCZ", "南坪汽车站", "SHIQP", "石桥铺", "CYBQCZ", "菜园坝火车站", "CHQBZ", "重庆北站（龙头寺火车站）", "GJIHZZX", "国际会展中心", "WDAGC", "万达广场", "NPJSKFQ", "南坪经济技术开发区", "YJP", "杨家坪", "SXGCH", "三峡广场", "CKGSQSI", "上清寺", "CKGCTMGC", "朝天门广场", "CKGYBGXQ", "渝北高新区", "CKGDAPING", "大坪", "CKGGYQBXJ", "观音桥步行街"
			},
			{"CSX", "CSXCSWYB", "五一广场地区", "CSXHLTYB", "贺龙体育中心地区", "CSXCSHCB", "火车站地区", "CSXKFSB", "开福寺地区", "CSXCSWJB", "文教区", "CSXDTQB", "东塘区", "CSXXSQB", "星沙经济开发区", "CSXNCQB", "南城区"
			},
			{"CTU", "SICSZHSYB", "水碾河商业区", "CTUCXLB", "春熙路商业圈", "CTULMSB", "骡马市商业圈", "CTUZXWHB", "市中心文化区", "CTUHCBB", "火车北站", "CTUHCNB", "火车南站", "CTULQYB", "武候祠", "CTUTFYSB", "天府广场、盐市口", "CTUMZQB", "磨子桥商业圈", "CTUYSJXB", "羊市街西延线", "CTUCDJCB", "机场", "CTUSZLGB", "省展览馆", "CTUJZHZB", "双楠", "CTUJZGJB", "加州国际会展中心", "CTUSJCB", "世纪城新会展中心", "JINLI", "锦里", "KNZXZ", "宽窄巷子", "WENSHF", "文殊坊", "YLNPQ", "玉林片区", "WHGYY", "武候工业园", "BMQCZ", "北门汽车站", "ZJSQCZ", "昭觉寺汽车站", "JNQGKJ", "金牛区高科技产业开发区", "QYNG", "青羊宫"
			},
			{"CZ", "CZXQITB", "其他", "CZXCZXQB", "常州新区", "CZXHCZB", "火车站地区", "CZXSZXQB", "市中心区域"
			},
			{"CZX", "CZXQITB", "其他", "CZXCZXQB", "常州新区", "CZXHCZB", "火车站地区", "CZXSZXQB", "市中心区域"
			},
			{"DLC", "DLCHBFJB", "海滨风景旅游度假区", "DLCJSTB", "大连开发区，金石滩国家旅游度假区", "DLCDLHCB", "火车站", "DLCDLJCB", "机场", "DLCDLHZB", "会展中心", "DLCYHGCB", "友好广场", "DLCHHGCB", "星海广场", "DLCDJSTB", "金石滩", "DLCLHTB", "老虎滩", "DLCFJZB", "傅家庄、星海湾、老虎滩旅游度假区", "DLCSYJRB", "商业金融中心", "DLCSHKB", "沙河口、甘井子地区", "DLCQITB", "其它"
			},
			{"EMS", "EMSEMSSB", "峨眉山市区", "EMSEMSJB", "峨眉山山脚"
			},
			{"FOC", "FOCFZHCB", "火车站地区", "FOCFZJCB", "机场", "FOCFZGZB", "国展", "FOCFZSZB", "市中心", "FOCLJKB", "东街口", "FOCWYGCB", "五一广场附近", "FOCWQGYB", "温泉公园附近（市中心）", "FOCXHGYB", "西湖公园附近", "FOCQITB", "其他", "FOCCDDQB", "城东地区"
			},
			{"FOH", "FSSSB", "三水区", "FSGMB", "高明区", "FSCCB", "禅城区", "FSSDB", "顺德区", "FSNHB", "南海区"
			},
			{"FUY", "KUSSZXQB", "市中心区域", "KUSHCZB", "火车站地区"
			},
			{"GZU", "KWEGYSZB", "市中心地区", "KWEGYHCB", "火车站地区", "KWEQLGYB", "黔灵公园地区"
			},
			{"HAK", "HAKHKJCB", "机场", "HAKHKSZB", "市中心", "HAKHKHBB", "西海岸", "HAKHDDD", "海甸岛"
			},
			{"HAN", "XGLXRLYB", "兴隆旅游度假区", "XGLSQUB", "市区", "HAKHKJCB", "机场", "HAKHKSZB", "市中心", "HAKHKHBB", "西海岸", "SYXYLWB", "亚龙湾", "SYXSYWB", "三亚湾", "SYXDDHB", "大东海", "SYXSYSQB", "市区", "SYXHPDJB", "海坡度假区", "WNSMWB", "石梅湾", "HAKHDDD", "海甸岛", "NTWQDJB", "南田温泉度假", "NANSHANSHIB", "南山寺"
			},
			{"HEB", "CDEXBKFQB", "西部开发区", "SJWGXQB", "高新区", "SJWSJZXB", "市政府、北国商城", "SJWSJHCB", "火车站", "SJWQITB", "其它", "QHDBDHB", "北戴河", "QHDLLTB", "老龙头", "QHDQHZXB", "市中心", "QHDNDHB", "南戴河", "QHDHJHAB", "黄金海岸", "CDECDHCB", "火车站", "CDEBSSZB", "避暑山庄", "CDECDSZB", "市中心", "CDEDBKFQB", "东部开发区", "CDEPNSB", "普宁寺", "SJZDBKFQB", "东部开发区"
			}, {"HEY", "HEYSJXB", "紫金县"
			},
			{"HFE", "HFEHHLB", "淮河路商业区", "HFECHMB", "城隍庙小商品区", "HFESXKB", "三孝口商业区", "HFEHFKFB", "合肥经济技术开发区", "HFEBHGYB", "包河公园商业区", "HFEQITB", "其他"
			},
			{"HGH", "HGHHCZB", "火车东站", "HGHHCCB", "火车城站", "HGHJCGB", "机场", "HGHXHJQB", "西湖景区", "HGHWLGCB", "武林广场", "HGHHLTYB", "黄龙体育中心", "HGHWJQB", "文教区", "HGHBJDQB", "滨江地区", "HGHHSSYB", "和平会展", "HGHQCBZB", "汽车北站", "HGHQCXZB", "汽车西站", "HGHGSQB", "拱墅区", "HGHQCKZB", "汽车东站", "HGHQITB", "其他", "HGHXSQB", "萧山区"
			},
			{"HKG", "HKGBJB", "北角", "HKGJLQTDQB", "九龙其他地区", "HKGJLCJLTB", "九龙城、九龙塘", "HKGXJQTDQB", "新界其他地区", "HKGWJYMDB", "旺角、油麻地", "HKGJCB", "机场", "HKGWZTLWB", "湾仔,铜锣湾", "HKGHKB", "红磡", "HKGQWB", "荃湾", "HKGXHB", "西环", "HKGDYSB", "大屿山", "HKGSTB", "沙田", "HKGDJJB", "大角咀", "HKGQYB", "青衣", "HKGZTB", "佐敦", "HKGZHJZB", "中环、金钟", "HKGJSZB", "尖沙咀", "HKGGDQTDQB", "港岛其他地区"
			},
			{"HKG", "HKGBJB", "北角", "HKGJLQTDQB", "九龙其他地区", "HKGJLCJLTB", "九龙城、九龙塘", "HKGXJQTDQB", "新界其他地区", "HKGWJYMDB", "旺角、油麻地", "HKGJCB", "机场", "HKGWZTLWB", "湾仔,铜锣湾", "HKGHKB", "红磡", "HKGQWB", "荃湾", "HKGXHB", "西环", "HKGDYSB", "大屿山", "HKGSTB", "沙田", "HKGDJJB", "大角咀", "HKGQYB", "青衣", "HKGZTB", "佐敦", "HKGZHJZB", "中环、金钟", "HKGJSZB", "尖沙咀", "HKGGDQTDQB", "港岛其他地区"
			},
			{"HRB", "HRBZYDJB", "中央大街", "HRBHEJRB", "商业金融中心区", "HRBHEKFB", "高新技术开发区", "HRBDWQB", "道外区", "HRBHEHCB", "火车站", "HRBSHJB", "松花江沿岸", "HRBHEJCB", "机场", "HRBTYDB", "太阳岛", "HRBZLGYB", "兆麟公园", "HRBHESZB", "市中心", "HRBWHJYB", "文化教育中心", "HRBLGYB", "老工业基地", "HRBQITB", "其它"
			},
			{"HUI", "HUIHCB", "惠城区", "HUIHDXB", "惠东县", "HUIHYXB", "惠阳县", "HUILMXB", "龙门县", "HUIBLXB", "博罗县", "HUIDYWB", "大亚湾"
			},
			{"JIH", "JIHJBSYQ", "江北商业区", "JNHAJSSYQB", "江南商业区"
			},
			{"JIX", "JXNHJQB", "南湖景区", "JXJNMRQB", "江南摩尔区", "JXSZXSYQB", "市中心商业区", "JXQTQB", "其它"
			},
			{"JJG", "JJGLSFJB", "庐山风景区"
			},
			{"JMO", "JMOPJB", "蓬江区", "JMOTCZB", "台城镇", "JMOBXB", "北新区", "JMOXHB", "新会区", "JMOJHB", "江海区"
			},
			{"JZG", "JZGGHZB", "甘海子", "JZGGOKB", "沟口", "JZGJZSQB", "九寨沟市区"
			},
			{"KHN", "KHNHCZHB", "火车站", "KHNJICHB", "机场", "KHNBYGCB", "八一广场", "KHNSZXNB", "市中心", "KHNFHGYB", "抚河公园风景区", "KHNQSHB", "青山湖风景区", "KHNTWGB", "滕王阁风景区", "KHNGXKFB", "高新开发区", "KHNQITB", "其他"
			},
			{"KMG", "KMGKMHCB", "火车站", "KMGKMJCB", "机场", "KMGKMSZB", "市中心", "KMGKMSMB", "国贸", "KMGSBYB", "世博园", "KMGCHUB", "翠湖", "KMGXJYB", "金马碧鸡坊"
			},
			{"KPG", "KPGXCB", "新昌区", "KPGXLB", "祥龙区", "KPGCSB", "长沙区"
			},
			{"KWE", "KWEGYSZB", "市中心地区", "KWEGYHCB", "火车站地区", "KWEQLGYB", "黔灵公园地区"
			},
			{"KWL", "KWLHJDQB", "市中心湖景地区", "KWLJJDQB", "市中心江景地区", "KWLGLGZB", "国展中心地区", "KWLGLHCB", "火车站地区", "KWLGLJCB", "机场"
			},
			{"LJG", "CXGLLDD", "香格里拉大道", "LJGDYGNB", "大研古镇", "LJGLGHB", "泸沽湖", "LJGSHGZB", "束河古镇"
			},
			{"LUS", "LUSSHSB", "山上"
			},
			{"LYA", "LYALYSZB", "市中心区域", "LYALYHCB", "火车站、老城区", "LYAJJKFB", "经济开发区", "LYAQITB", "其它"
			},
			{"LYG", "LYGHBDJQB", "海滨度假区", "LYGSYJRQB", "商业金融中心区"
			},
			{"MAC", "MACAMB", "澳门", "MACDZB", "氹仔", "MACLHB", "路环"
			},
			{"MMI", "MMIMNB", "茂南区"
			},
			{"MS", "EMSEMSSB", "峨眉山市区", "EMSEMSJB", "峨眉山山脚"
			},
			{"NGB", "NGBJDSYB", "江东商业区", "NGBDQHB", "东钱湖风景区", "NGBDXKFB", "大榭开发区", "NGBZHQB", "镇海区", "NGBJZQB", "鄞州区", "NGBBLGB", "北仑港区", "NGBHSSYQB", "海曙商业区", "NGBQITB", "其他"
			},
			{"NKG", "NKGHCZQB", "火车站地区", "NKGXJKB", "新街口地区", "NKGFZMB", "夫子庙地区", "NKGZSLB", "中山陵地区", "NKGSXLB", "山西路地区", "NKGJNKFB", "江宁开发区", "NKGGLDQB", "鼓楼地区", "NKGCDQB", "城东地区", "NKGQITB", "其他", "NKGHXATZXDQ", "河西奥体中心地区", "NKGTSWQDJQ", "汤山温泉度假区"
			},
			{"NTG", "NTGSZXB", "市中心", "NTGCDNB", "城东南"
			},
			{"PEK", "PEKZGYHB", "中关村、上地科技园地区", "PEKAYYYB", "奥运村、亚运村地区", "PEKSDJCB", "首都机场、新国展地区", "PEKWJDZB", "望京地区", "PEKGZYSB", "国展地区", "PEKMCBDB", "国贸、CBD地区", "PEKYDMB", "北京南站、永定门地区", "PEKLGLB", "东直门、工人体育馆地区", "PEKZZXSB", "西直门、北京展览馆地区", "PEKXKSJB", "西客站、军博地区", "PEKWFJB", "天安门、王府井地区", "PEKXDDQB", "西单、金融街地区", "PEKSJSB", "石景山、门头沟地区", "PEKBJZB", "北京站、建国门地区", "PEKBJZBB", "北京周边度假区", "PEKDNSHB", "劲松、东南三环地区", "PEKQMDQB", "前门、崇文门地区", "PEKYSDQB", "燕莎地区", "PEKXSHB", "西三环、西四环地区", "BJMDSYQB", "马甸地区", "BJHHGLQB", "后海、鼓楼地区", "BJYZKFQB", "亦庄开发区地区"
			},
			{"QHD", "QHDBDHB", "北戴河", "QHDLLTB", "老龙头", "QHDQHZXB", "市中心", "QHDNDHB", "南戴河", "QHDHJHAB", "黄金海岸"
			},
			{"QIN", "QINQXXB", "清新县", "QINYDB", "英德", "QINYSXB", "阳山县", "QINFGXB", "佛冈县", "QINQCB", "清城区"
			},
			{"SHA", "SHAXKZB", "新客站", "SHAHQJCB", "虹桥机场", "SHAPDJCB", "浦东机场", "SHASHZLB", "上海展览中心", "SHAGDHZB", "光大会展中心地区", "SHAGJZLB", "国际展览中心", "SHAXGJBLB", "新国际博览中心", "SHARMGCB", "人民广场", "SHAYYNB", "豫园", "SHAWTNB", "外滩", "SHAHHLB", "淮海路", "SHAJASB", "静安寺", "SHAXJHB", "徐家汇商业区", "SHATYCB", "八万人体育场", "SHAHQKFB", "虹桥开发区", "SHAWJCB", "五角场", "SHASCBB", "四川北路", "SHAZHAB", "张江", "SHAJQOB", "金桥", "SHAWGQB", "外高桥", "SHALJZB", "陆家嘴", "SHATQOB", "浦东塘桥、昌里商业区", "SHABWTB", "北外滩地区", "SHACHJB", "漕河泾开发区", "SHAJWDBSB", "江湾、大柏树地区", "SHAHCNZB", "上海火车南站地区", "SHAZBDJB", "上海周边度假区", "SHAHTPPB", "沪太、彭浦地区", "SHACYZRB", "曹杨、真如地区", "SHAPDCSB", "浦东川沙", "SHAHQDQB", "中山公园地区", "SHAYPDQB", "杨浦大桥", "SHAHXGYB", "黄兴公园", "SHAXZDQB", "莘庄地区", "SHASBYQB", "世博园区", "SHAKJQYB", "控江区域", "SHAJPGYB", "江浦公园", "SHAZYQQB", "中原区域", "SHALMHDQ", "老闵行地区", "SHAQBDQB", "七宝地区", "SHAJJLYB", "锦江乐园", "SHADNQB", "大宁商业区", "SHANJDLBXJ", "南京东路步行街", "SHANJXLSQ", "南京西路商圈"
			},
			{"SHE", "SHEWLHB", "五里河", "SHESYGGB", "故宫", "SHEZNGGB", "中街、故宫", "SHETYCB", "体育场、机场", "SHESYJRB", "商业金融中心区", "SHELGYB", "老工业区", "SHEDYKFB", "道义开发区", "SHESWJB", "文教区", "SHESYHCB", "火车站", "SHESYJCB", "机场", "SHESYSZB", "市中心", "SHETYJB", "太原街", "SHEHCNZB", "火车南站、太原街", "SHEQITB", "其它"
			},
			{"SHG", "SHGWJB", "武江区", "SHGRYXB", "乳源县", "SHGQJB", "曲江区"
			},
			{"SHW", "SHWHHWJJB", "红海湾经济开发区", "SHWSCB", "市城区"
			},
			{"SJW", "SJWGXQB", "高新区", "SJWSJZXB", "市政府、北国商城", "SJWSJHCB", "火车站", "SJWQITB", "其它", "SJZDBKFQB", "东部开发区"
			},
			{"SOZ", "SOZSZGYB", "苏州工业园区", "SOZSZXQB", "苏州新区", "SOZGQJB", "观前街地区", "SOZPMDQB", "盘门地区", "SOZXJYQB", "新加坡园区", "SOZSQJB", "十全街", "SOZHCZNB", "火车站", "SOZJCAB", "机场", "SOZSLBB", "石路步行街", "SOZTHJQB", "太湖景区", "SOZZYGYB", "中央公园地区"
			},
			{"SWA", "SWASZXB", "市中心区域", "SWAGXKJB", "高新科技开发区", "SWAHCZB", "火车站地区"
			},
			{"SXG", "SXGHCZB", "火车站地区", "SXGJJKFB", "绍兴经济开发区", "SXGCNDQB", "城南新区", "SXGKQIB", "柯桥", "SXGSZXB", "市中心地区"
			},
			{"SY", "SYXYLWB", "亚龙湾", "SYXSYWB", "三亚湾", "SYXDDHB", "大东海", "SYXSYSQB", "市区", "SYXHPDJB", "海坡度假区", "NTWQDJB", "南田温泉度假", "NANSHANSHIB", "南山寺"
			},
			{"SYX", "SYXYLWB", "亚龙湾", "SYXSYWB", "三亚湾", "SYXDDHB", "大东海", "SYXSYSQB", "市区", "SYXHPDJB", "海坡度假区", "NTWQDJB", "南田温泉度假", "NANSHANSHIB", "南山寺"
			},
			{"SZ", "SZXHZZXB", "会展中心（福田CBD商业区）", "SZXSGSYB", "笋岗商业区", "SZXSKBSB", "蛇口", "SZXQTZBB", "其他周边区", "SZXDJYB", "大剧院商业区", "SZXHCXZB", "火车西站", "SZXCGZB", "观澜镇", "SZXLHZB", "龙华镇", "SZXPHZB", "平湖镇", "SZXXILB", "西丽", "SZXSOGB", "松岗", "SZXHEGB", "横岗", "SZXBJZB", "布吉镇", "SZXLGZXB", "龙岗中心区", "SZXJITB", "景田商业区", "SZXLITB", "莲塘", "SZXNYOB", "南油", "SZXQHAB", "前海", "SZXHHAB", "后海", "SZXSZHCB", "火车站", "SZXSZJCB", "机场", "SZXGJHGB", "高交会馆", "SZXLHHGB", "罗湖海关", "SZXHGKAB", "皇岗口岸", "SZXWJDB", "文锦渡口岸", "SZXHQBB", "华强北商业区", "SZXRMNB", "人民南商业区", "SZXDMNB", "东门商业区", "SZXDXMSB", "盐田（大小梅沙）", "SZXHQCB", "华侨城", "SZMLSYQ", "梅林商业区", "SZXNSSYWHB", "南山商业文化中心区", "SZXNATB", "南头", "SZXSZDXB", "深圳大学", "SZXNSKJYB", "南山科技园", "FTXKAN", "福田新口岸", "XINZPQ", "新洲片区"
			},
			{"SZX", "SZXHZZXB", "会展中心（福田CBD商业区）", "SZXSGSYB", "笋岗商业区", "SZXSKBSB", "蛇口", "SZXQTZBB", "其他周边区", "SZXDJYB", "大剧院商业区", "SZXHCXZB", "火车西站", "SZXCGZB", "观澜镇", "SZXLHZB", "龙华镇", "SZXPHZB", "平湖镇", "SZXXILB", "西丽", "SZXSOGB", "松岗", "SZXHEGB", "横岗", "SZXBJZB", "布吉镇", "SZXLGZXB", "龙岗中心区", "SZXJITB", "景田商业区", "SZXLITB", "莲塘", "SZXNYOB", "南油", "SZXQHAB", "前海", "SZXHHAB", "后海", "SZXSZHCB", "火车站", "SZXSZJCB", "机场", "SZXGJHGB", "高交会馆", "SZXLHHGB", "罗湖海关", "SZXHGKAB", "皇岗口岸", "SZXWJDB", "文锦渡口岸", "SZXHQBB", "华强北商业区", "SZXRMNB", "人民南商业区", "SZXDMNB", "东门商业区", "SZXDXMSB", "盐田（大小梅沙）", "SZXHQCB", "华侨城", "SZMLSYQ", "梅林商业区", "SZXNSSYWHB", "南山商业文化中心区", "SZXNATB", "南头", "SZXSZDXB", "深圳大学", "SZXNSKJYB", "南山科技园", "FTXKAN", "福田新口岸", "XINZPQ", "新洲片区"
			},
			{"TAO", "TAOCTQCB", "长途汔车站（四方）", "TAOQDSMB", "世贸", "TAOPJCB", "啤酒城", "TAOQDDXB", "青岛大学、会展中心区", "TAOQITB", "其它", "TAOLTJCB", "流亭机场", "TAOWSGCB", "市政府中心区/五四广场", "TAOHDKFB", "黄岛经济技术开发区", "TAODYYCB", "第一海滨浴场/八大关", "TAOSLRB", "石老人风景区", "TAOHCQQB", "栈桥/火车站区", "TAOTDSMQ", "台东商贸圈"
			},
			{"TNA", "TNAJCQB", "机场", "TNASZSYB", "市中心商业区", "TNAJNKFB", "高新技术开发区", "TNAJNHCB", "火车站", "TNAZWYB", "植物园", "TNAGYYQB", "工业园区"
			},
			{"TSH", "TSHCDZB", "川岛镇", "TSHTCB", "台城区"
			},
			{"TSN", "TSNTJHCB", "火车站", "TSNTJJCB", "机场", "TSNTJGZB", "国展中心", "TSNSSLYB", "水上公园", "TSNJJKFB", "经济技术开发区", "TSNSZXSB", "市中心商业区", "TSNQITB", "其它", "BNHXQ", "滨海新区", "BJDXBL", "滨江道、小白楼商业区", "CNHGY", "长虹公园地区", "WHLGWH", "望海楼、古文化街地区", "HYCNY", "华苑产业园区"
			},
			{"TXN", "TXNBHFJB", "北海风景区（山上）", "TXNHSFJB", "黄山风景区（山下）", "TXNTXQB", "屯溪区（市政府所在地）", "TXNYPJQB", "玉屏景区(山上)", "TXNXHJQB", "西海景区(山上)", "TXNTXSB", "市区屯溪区(山下)", "TXNTKZB", "汤口镇(山下)", "TXNQITB", "其他"
			},
			{"TYN", "TYNYZDJB", "迎泽大街商业区（市中心）", "TYNTYKFB", "太原高新技术产业开发区", "TYNFXJB", "府西街地区", "TYNTYHCB", "火车站", "TYNTYJCB", "机场", "TYNTYGMB", "国贸", "TYNQITB", "其它"
			},
			{"TZH", "ZJTZJJCQ", "椒江城区", "ZJTZHYCB", "黄岩城区", "ZJTZLJQB", "路桥城区"
			},
			{"URS", "URSWLZXB", "市中心地区", "URSGJBLB", "国际博览中心地区", "URSWLKFB", "开发区", "URSWLHCB", "火车站", "URSWLJCB", "机场"
			},
			{"WEF", "WFAGXJSB", "高新技术开发区"
			},
			{"WEH", "WEHLGDB", "刘公岛", "WEHWHYCB", "海水浴场", "WEHWHSZB", "市中心"
			},
			{"WNZ", "WNZWZJJB", "温州经济开发区", "WNZLCQB", "鹿城区", "WNZOHQB", "瓯海区", "WNZHCZB", "火车站", "WNZJCHB", "机场", "WNZGZGB", "国展", "WNZSZXB", "市中心地区", "WNZHCZDQB", "火车站地区", "WNZQITB", "其他"
			},
			{"WU", "WUSDJQB", "度假区", "WUSSQUB", "市区", "WUHHKSYB", "汉口商业金融区", "WUHHKHCB", "汉口火车站地区", "WUHWCHCB", "武昌火车站地区", "WUHHYGB", "汉阳", "WUHHSDHB", "洪山广场，东湖国际旅游度假区", "WUHWHJCB", "机场", "WUHWHGZB", "武汉国际会展中心", "WUHJFGYB", "解放公园", "WUHZSGYB", "中山公园", "WUHHJLB", "东西湖区", "WUHHZJB", "汉正街", "WUHDHGXB", "东湖高新技术开发区", "WUHJHLSYB", "江汉路商业区", "WUHQAKB", "硚口区", "WUHQSQB", "青山区", "WUHYMSQB", "亚贸商圈"
			},
			{"WUH", "WUHHKSYB", "汉口商业金融区", "WUHHKHCB", "汉口火车站地区", "WUHWCHCB", "武昌火车站地区", "WUHHYGB", "汉阳", "WUHHSDHB", "洪山广场，东湖国际旅游度假区", "WUHWHJCB", "机场", "WUHWHGZB", "武汉国际会展中心", "WUHJFGYB", "解放公园", "WUHZSGYB", "中山公园", "WUHHJLB", "东西湖区", "WUHHZJB", "汉正街", "WUHDHGXB", "东湖高新技术开发区", "WUHJHLSYB", "江汉路商业区", "WUHQAKB", "硚口区", "WUHQSQB", "青山区", "WUHYMSQB", "亚贸商圈"
			},
			{"WUS", "WUSDJQB", "度假区", "WUSSQUB", "市区"
			},
			{"WXI", "WXIHCZHB", "火车站", "WXIJCNB", "机场", "WXISZNB", "市中心", "WXITHQB", "太湖风景区", "WXILSDFB", "灵山大佛", "WXISYGCB", "三阳广场", "WXIWAGCB", "五爱广场", "WXIZSLB", "中山路", "WXIMSFJB", "马山风景区"
			},
			{"XG", "SXGHCZB", "火车站地区", "SXGJJKFB", "绍兴经济开发区", "SXGCNDQB", "城南新区", "SXGKQIB", "柯桥", "SXGSZXB", "市中心地区", "XGLXRLYB", "兴隆旅游度假区", "XGLSQUB", "市区", "WNSMWB", "石梅湾"
			},
			{"XGL", "XGLXRLYB", "兴隆旅游度假区", "XGLSQUB", "市区", "WNSMWB", "石梅湾"
			},
			{"XIA", "XIAXGKFB", "西部高新经济技术开发区", "XIADBKFB", "东部高新经济技术开发区", "XIACAQB", "长安区", "XIABKFB", "北部经济技术开发区", "XIAXCGCB", "新城广场", "XIAHCDQB", "火车站、东大街地区", "XIAXAJCB", "机场", "XIAZLUB", "钟楼", "XIAHYZXB", "会议中心", "XIAZLZXB", "展览中心", "XIADYTB", "大雁塔", "XIAYXMB", "玉祥门商业区", "XIADEHLB", "东二环路地区", "XIANMGCB", "南门广场", "XIAQITB", "其它"
			},
			{"XMN", "XMNXMHCB", "火车站附近", "XMNXMJCB", "机场", "XMNXMGZB", "国展", "XMNXMSZB", "市中心", "XMNGLYB", "鼓浪屿风景区", "XMNSBXQB", "松柏小区(新城区)", "XMNHLGYB", "湖里工业园区", "XMNBLZB", "白鹭洲风景区", "XMNLCQB", "中山路、轮渡区", "XMNQITB", "其他"
			},
			{"XZU", "XZUYLHFJQB", "云龙湖风景区", "XZUSYJRB", "商业金融（市中心区）"
			},
			{"YAJ", "YAJYCB", "阳春市", "YAJYDXB", "阳东县", "YAJHLDB", "海陵岛试验区", "YAJJCB", "江城区"
			},
			{"YGH", "YGHHCNB", "火车站", "YGHSZXB", "市中心", "YGHYZXQB", "扬州新区"
			},
			{"YIH", "YIHJJJSB", "经济技术开发区", "YIHSQUB", "市区", "YIHSXBQB", "三峡坝区", "YIHGZBB", "葛洲坝"
			},
			{"YIW", "YIWSMCB", "国际商贸城及东阳市区", "YIWSZXQQ", "义乌市中心区"
			},
			{"YNT", "YNTYTYCB", "第一海水浴场", "YNTYTDEB", "第二海水浴场", "GJBLZXG", "国际博览中心", "YTKFQU", "开发区", "YNTYTSZB", "市中心区"
			},
			{"ZHH", "ZHHJDQB", "吉大", "ZHHGBQB", "拱北区", "ZHHXZQB", "香洲区", "ZHHTJAB", "唐家", "ZHHHBGB", "海滨", "ZHHZHSZB", "市中心", "ZHHMEHB", "梅华", "ZHHXIWB", "香湾", "ZHHQISB", "前山", "ZHHCUXB", "翠香", "ZHHSHSB", "狮山", "ZHHWAZB", "湾仔", "ZHHJIWB", "金湾"
			},
			{"ZHJ", "ZJISZXQ", "市中心区", "ZJIHCZQ", "火车站地区", "ZHJPTB", "坡头区", "ZHJKFB", "开发区", "ZHJCKB", "赤坎区", "ZHJXSB", "霞山区"
			},
			{"ZHQ", "ZHQGYB", "高要市", "ZHQDHB", "鼎湖区", "ZHQFKXB", "封开县", "ZHQDZB", "端州区"
			},
			{"ZJG", "WNZWZJJB", "温州经济开发区", "SXGHCZB", "火车站地区", "SXGJJKFB", "绍兴经济开发区", "SXGCNDQB", "城南新区", "SXGKQIB", "柯桥", "SXGSZXB", "市中心地区", "HGHHCZB", "火车东站", "HGHHCCB", "火车城站", "HGHJCGB", "机场", "HGHXHJQB", "西湖景区", "HGHWLGCB", "武林广场", "HGHHLTYB", "黄龙体育中心", "HGHWJQB", "文教区", "HGHBJDQB", "滨江地区", "HGHHSSYB", "和平会展", "HGHQCBZB", "汽车北站", "HGHQCXZB", "汽车西站", "HGHGSQB", "拱墅区", "HGHQCKZB", "汽车东站", "HGHQITB", "其他", "NGBJDSYB", "江东商业区", "NGBDQHB", "东钱湖风景区", "NGBDXKFB", "大榭开发区", "NGBZHQB", "镇海区", "NGBJZQB", "鄞州区", "NGBBLGB", "北仑港区", "NGBHSSYQB", "海曙商业区", "NGBQITB", "其他", "WNZLCQB", "鹿城区", "WNZOHQB", "瓯海区", "WNZHCZB", "火车站", "WNZJCHB", "机场", "WNZGZGB", "国展", "WNZSZXB", "市中心地区", "WNZHCZDQB", "火车站地区", "WNZQITB", "其他", "YIWSMCB", "国际商贸城及东阳市区", "HGHXSQB", "萧山区", "YIWSZXQQ", "义乌市中心区", "ZJTZJJCQ", "椒江城区", "ZJTZHYCB", "黄岩城区", "JXNHJQB", "南湖景区", "JXJNMRQB", "江南摩尔区", "ZJTZLJQB", "路桥城区", "JXSZXSYQB", "市中心商业区", "JXQTQB", "其它", "JIHJBSYQ", "江北商业区", "JNHAJSSYQB", "江南商业区"
			},
			{"ZSO", "ZSOSXZB", "三乡镇", "ZSODQB", "东区", "ZSOGZB", "古镇", "ZSONTZB", "南头镇", "ZSOSAXZB", "沙溪镇", "ZSOSQB", "石岐区", "ZSOXLZB", "小榄镇", "ZSOWGSZB", "五桂山镇", "ZSOXQB", "西区", "ZSOSJZB", "三角镇"
			}
	};
}
