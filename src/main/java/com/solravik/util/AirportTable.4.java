package com.solravik.util;

// Region lookup table and the methods that search the class's tables by code prefix.
// The tables cities and airports are declared elsewhere in this class.
public class AirportTable {

	// Rows of a city code followed by pairs of district code and district name
	public static final String[][] regions = {{"BAO", "BAO1111111D", "\u535a\u9ccc", "BAOBAOB", "\u535a\u9ccc"},
			{"BAS", "BASYJQ", "\u53f3\u6c5f\u533a"},
			{"BEX", "BEXPSQD", "\u5e73\u5c71\u533a", "BEXXHQD", "\u6eaa\u6e56\u533a", "BEXMSQD", "\u660e\u5c71\u533a",
			"BEXNFQD", "\u5357\u82ac\u533a"},
			{"BHY", "BHYHCQB", "\u6d77\u57ce\u533a", "BHYYHQB", "\u94f6\u6d77\u533a", "BHYTSGB",
			"\u94c1\u5c71\u6e2f\u533a", "BHYHPXB", "\u5408\u6d66\u53bf"},
			{"BTO", "BTOKDLD", "\u6606\u90fd\u4ed1\u533a", "BTODHQD", "\u4e1c\u6cb3\u533a", "BTOQSQD",
			"\u9752\u5c71\u533a"},
			{"CAN", "CANTHED", "\u5929\u6cb3\u533a", "CANLWND", "\u8354\u6e7e\u533a", "CANHZUD", "\u6d77\u73e0\u533a",
			"CANYXUD", "\u8d8a\u79c0\u533a", "CANBYND", "\u767d\u4e91\u533a", "CANFYUD", "\u756a\u79ba\u533a",
			"CANHDUD", "\u82b1\u90fd\u533a", "CANHPUD", "\u9ec4\u57d4\u533a", "CANZCGD", "\u589e\u57ce\u533a",
			"CANLGQD", "\u841d\u5c97\u533a", "CANNSQD", "\u5357\u6c99\u533a", "CANCOHD", "\u4ece\u5316\u533a"},
			{"CBS", "CBSCBQ", "\u6c60\u5317\u533a", "CBSCXQ", "\u6c60\u897f\u533a"},
			{"CGO", "CGOSQD", "\u90d1\u4e1c\u65b0\u533a", "CGOJCD", "\u673a\u573a", "CGOEQQD", "\u4e8c\u4e03\u533a",
			"CGOGCHZD", "\u7ba1\u57ce\u56de\u65cf\u533a", "CGOJSQD", "\u91d1\u6c34\u533a", "CGOSJQD",
			"\u4e0a\u8857\u533a", "CGOHJQD", "\u60e0\u6d4e\u533a", "ZOLHTQ", "\u9f99\u6e56\u586b", "CGOZYQD",
			"\u4e2d\u539f\u533a"},
			{"CGQ", "CGQCCD", "\u957f\u6625", "CGDJLQD", "\u5409\u6797\u533a", "CGDJCD", "\u673a\u573a", "CGQCYQD",
			"\u671d\u9633\u533a", "CGQNGQD", "\u5357\u5173\u533a", "CGQKCQD", "\u5bbd\u57ce\u533a", "CGQEDQD",
			"\u4e8c\u9053\u533a", "CGQLYQD", "\u7eff\u56ed\u533a", "CGQSYQD", "\u53cc\u9633\u533a"},
			{"CH", "CHEXQD", "\u6e58\u6865\u533a", "HCHJCJQ", "\u91d1\u57ce\u6c5f\u533a", "CHSQSZ",
			"\u865e\u5c71\u9547", "CHSDNKFQ", "\u4e1c\u5357\u5f00\u53d1\u533a", "CHDWLQ", "\u6b66\u9675\u533a",
			"CHDDCQ", "\u9f0e\u57ce\u533a", "CHZBHQ", "\u5317\u6e56\u533a", "CHZSXQ", "\u82cf\u4ed9\u533a"},
			{"CHD", "CHDWLQ", "\u6b66\u9675\u533a", "CHDDCQ", "\u9f0e\u57ce\u533a"},
			{"CHE", "CHEXQD", "\u6e58\u6865\u533a"},
			{"CHS", "CHSQSZ", "\u865e\u5c71\u9547", "CHSDNKFQ", "\u4e1c\u5357\u5f00\u53d1\u533a"},
			{"CHZ", "CHZBHQ", "\u5317\u6e56\u533a", "CHZSXQ", "\u82cf\u4ed9\u533a"},
			{"CIX", "CIXIXSZQ", "\u6d52\u5c71\u9547", "CIXIGHWZQ", "\u89c2\u6d77\u536b\u9547"},
			{"CKG", "CKGXJQD", "\u9ed4\u6c5f\u533a", "CKGCSQD", "\u957f\u5bff\u533a", "CKGBPQD", "\u5317\u789a\u533a",
			"CKGWSQD", "\u4e07\u76db\u533a", "CKGSQQD", "\u53cc\u6865\u533a", "CKGGXQD", "\u4e30\u90fd\u533a",
			"CKGDKUD", "\u57ab\u6c5f\u533a", "CKGYZQD", "\u6e1d\u4e2d\u533a", "CKGYBQD", "\u6e1d\u5317\u533a",
			"CKGJBQD", "\u6c5f\u5317\u533a", "CKGSPBD", "\u6c99\u576a\u575d\u533a", "CKGNAQD", "\u5357\u5cb8\u533a",
			"CKGBNQD", "\u5df4\u5357\u533a", "CKGDDKD", "\u5927\u6e21\u53e3\u533a", "CKGPLQD", "\u6daa\u9675\u533a",
			"CKGJLPD", "\u4e5d\u9f99\u5761\u533a", "CKGJZOD", "\u4e07\u5dde\u533a"},
			{"CSX", "CSXCSD", "\u957f\u6c99", "CSXCQD", "\u57ce\u533a", "CSXCSXD", "\u957f\u6c99\u53bf", "CSXFURD",
			"\u8299\u84c9\u533a", "CSXYUHD", "\u96e8\u82b1\u533a", "CSXKIFD", "\u5f00\u798f\u533a", "CSXYULD",
			"\u5cb3\u9e93\u533a", "CSXTIXD", "\u5929\u5fc3\u533a"},
			{"CTU", "CTUCDD", "\u84b2\u6c5f", "CTUXPZD", "\u909b\u5d03", "CTUQBJD", "\u9752\u767d\u6c5f\u533a",
			"CTUJTZD", "\u65b0\u6d25", "CTUSQD", "\u5d07\u5dde", "CTUHYD", "\u91d1\u5802", "CTULQD",
			"\u9f99\u6cc9\u9a7f\u533a", "CTUXDD", "\u65b0\u90fd", "CTUTQD", "\u5927\u9091", "CTUHXD", "\u90eb\u53bf",
			"CTU", "\u6e29\u6c5f", "CTUSLQD", "\u53cc\u6d41", "CTULDQD", "\u5f6d\u5dde", "CTUJJQD",
			"\u9526\u6c5f\u533a", "CTUQGQD", "\u9752\u7f8a\u533a", "CTUWHQD", "\u6b66\u4faf\u533a", "CTUJNQD",
			"\u91d1\u725b\u533a", "CTUCHQD", "\u6210\u534e\u533a", "CTUGXQD", "\u9ad8\u65b0\u533a"},
			{"CZ", "CZXCZD", "\u5e38\u5dde", "CZXSQD", "\u5e02\u533a", "CZXJQD", "\u90ca\u533a", "CZXZLQD",
			"\u949f\u697c\u533a", "CZXWJQD", "\u6b66\u8fdb\u533a", "CZXXBQD", "\u65b0\u5317\u533a", "CZXTNQD",
			"\u5929\u5b81\u533a", "CZXQSYD", "\u621a\u5885\u5830\u533a", "CZXHTQD", "\u6e56\u5858\u533a"},
			{"CZX", "CZXCZD", "\u5e38\u5dde", "CZXSQD", "\u5e02\u533a", "CZXJQD", "\u90ca\u533a", "CZXZLQD",
			"\u949f\u697c\u533a", "CZXWJQD", "\u6b66\u8fdb\u533a", "CZXXBQD", "\u65b0\u5317\u533a", "CZXTNQD",
			"\u5929\u5b81\u533a", "CZXQSYD", "\u621a\u5885\u5830\u533a", "CZXHTQD", "\u6e56\u5858\u533a"},
			{"DDG", "DDGZXQD", "\u632f\u5174\u533a", "DDGYBQD", "\u5143\u5b9d\u533a", "DDGZAQD", "\u632f\u5b89\u533a"},
			{"DEQ", "DEQWKZQ", "\u6b66\u5eb7\u9547", "DEQQYZQ", "\u4e7e\u5143\u9547"},
			{"DLC", "DLCDLD", "\u5927\u8fde", "DLCGXYQD", "\u9ad8\u65b0\u56ed\u533a", "DLCJJKAFQ",
			"\u7ecf\u6d4e\u5f00\u53d1\u533a", "DLCBSQD", "\u4fdd\u7a0e\u533a", "DLCLSKJD",
			"\u65c5\u987a\u53e3\u6548\u533a", "DLCZSQD", "\u4e2d\u5c71\u533a", "DLCXGQD", "\u897f\u5c97\u533a",
			"DLCNGQD", "\u5357\u5c97\u533a", "DLCSHKD", "\u6c99\u6cb3\u53e3\u533a", "DLCKFQD", "\u5f00\u53d1\u533a",
			"DLCGJZD", "\u7518\u4e95\u5b50\u533a", "DLCGGZD", "\u7518\u6e2f\u5b50\u533a", "DLCLSKD",
			"\u65c5\u987a\u53e3\u5e02\u533a", "DLCJZQD", "\u91d1\u5dde\u533a"},
			{"DLI", "DLIGCQD", "\u53e4\u57ce\u533a", "DLIXGZD", "\u4e0b\u5173\u9547"},
			{"DNG", "DGUSAHQ", "\u677e\u5c71\u6e56", "DNGGCGD", "\u839e\u57ce", "DNGTXZD", "\u5858\u53a6\u9547",
			"DNGCAZD", "\u957f\u5b89\u9547", "DNGHJZD", "\u539a\u8857\u9547", "DNGCSZD", "\u8336\u5c71\u9547",
			"DNGFGZD", "\u51e4\u5c97\u9547", "DNGCPZD", "\u5e38\u5e73\u9547", "DNGHMJD", "\u864e\u95e8\u9547",
			"DNGZMTD", "\u6a1f\u6728\u5934\u9547", "DNGSLZD", "\u77f3\u9f99\u9547", "DNGHJID", "\u9ec4\u6c5f\u9547",
			"DNGQTZD", "\u6865\u5934\u9547", "DNGGSZD", "\u9ad8\u57d7\u9547", "DNGWJQD", "\u4e07\u6c5f\u533a",
			"DNGDCQD", "\u4e1c\u57ce\u533a", "DNGNCQD", "\u5357\u57ce\u533a", "DNGDLSD", "\u5927\u5cad\u5c71\u9547",
			"DNGDLZD", "\u5927\u6717\u9547", "DNGHMZD", "\u6d2a\u6885\u9547", "DNGLBZD", "\u5bee\u6b65\u9547",
			"DNGSPZD", "\u77f3\u6392\u9547", "DNGSJZD", "\u77f3\u78a3\u9547", "DNGQSZD", "\u4f01\u77f3\u9547",
			"DNGHLZD", "\u6a2a\u6ca5\u9547", "DNGDKZD", "\u4e1c\u5751\u9547", "DNGXGZD", "\u8c22\u5c97\u9547",
			"DNGZTZD", "\u4e2d\u5802\u9547", "DNGWNDD", "\u671b\u725b\u58a9", "DNGMYZD", "\u9ebb\u6d8c\u9547",
			"DNGDJZD", "\u9053\u7a96\u9547", "DNGSTZD", "\u6c99\u7530\u9547", "DNGQXZD", "\u6e05\u6eaa\u9547",
			"DNGQITD", "\u5176\u4ed6"},
			{"DTG", "DTGCQD", "\u57ce\u533a", "DTGKQD", "\u77ff\u533a", "DTGNJQD", "\u5357\u90ca\u533a", "DTGXRQD",
			"\u65b0\u8363\u533a"}, {"EPG", "EPGEPGD", "\u6069\u5e73"}, {"FEH", "FHUAXKQ", "\u6eaa\u53e3"},
			{"FGC", "FGCGKQ", "\u6e2f\u53e3\u533a", "FGCFCQ", "\u9632\u57ce\u533a"},
			{"FOC", "FOCGLUD", "\u9f13\u697c\u533a", "FOCJAQD", "\u664b\u5b89\u533a", "FOCTJQD", "\u53f0\u6c5f\u533a",
			"FOCCSQD", "\u4ed3\u5c71\u533a", "FOCMWQD", "\u9a6c\u5c3e\u533a"},
			{"FOH", "FOHCCQD", "\u7985\u57ce\u533a", "FOHNHQD", "\u5357\u6d77\u533a", "FOHSSQD", "\u4e09\u6c34\u533a",
			"FOHSDQD", "\u987a\u5fb7\u533a", "FOHGMQD", "\u9ad8\u660e\u533a"},
			{"FSN", "FSNSCQD", "\u987a\u57ce\u533a", "FSNXFQD", "\u65b0\u629a\u533a", "FSNDZQD", "\u4e1c\u6d32\u533a",
			"FSNWHQD", "\u671b\u82b1\u533a"},
			{"FUY", "KUSJJKFQB", "\u7ecf\u6d4e\u6280\u672f\u5f00\u53d1\u533a", "KUSHQB", "\u82b1\u6865 ", "KUSYUSB",
			"\u7389\u5c71", "KUSBCHB", "\u5df4\u57ce"},
			{"GUG", "GUGGBQ", "\u6e2f\u5317\u533a", "GUGGNQ", "\u6e2f\u5357\u533a", "GUGTTQ", "\u8983\u5858\u533a"},
			{"GY", "HGYYFQD", "\u96c1\u5cf0\u533a", "HGYSGQD", "\u77f3\u9f13\u533a", "HGYZXQD", "\u84b8\u6e58\u533a",
			"HGYNYQD", "\u5357\u5cb3\u533a", "HGYXIQD", "\u5174\u5e86", "HGYZHQD", "\u73e0\u6656\u533a"},
			{"GZU", "KWEYYQD", "\u4e91\u5ca9\u533a", "KWENMQD", "\u5357\u660e\u533a", "KWEBYQD", "\u767d\u4e91\u533a",
			"KWEXHQD", "\u5c0f\u6cb3\u533a", "KWEWDQD", "\u4e4c\u5f53\u533a", "KWEHXQD", "\u82b1\u6eaa\u533a",
			"KWEJYXQD", "\u91d1\u9633\u65b0\u533a"},
			{"HAK", "HAKXYQD", "\u79c0\u82f1\u533a", "HAKLHQD", "\u9f99\u534e\u533a", "HAKQSQD", "\u743c\u5c71\u533a",
			"HAKMLQD", "\u7f8e\u5170\u533a"},
			{"HAN", "HAKXYQD", "\u79c0\u82f1\u533a", "HAKLHQD", "\u9f99\u534e\u533a", "HAKQSQD", "\u743c\u5c71\u533a",
			"HAKMLQD", "\u7f8e\u5170\u533a", "BAO1111111D", "\u535a\u9ccc", "1111111111D", "\u535a\u9ccc", "BAOBAOB",
			"\u535a\u9ccc"}, {"HCH", "HCHJCJQ", "\u91d1\u57ce\u6c5f\u533a"},
			{"HEB", "SJWSJZD", "\u77f3\u5bb6\u5e84", "SJWJCD", "\u673a\u573a", "QHDHGQD", "\u6d77\u6e2f\u533a",
			"QHDSHGD", "\u5c71\u6d77\u5173", "QHDQTAD", "\u5176\u5b83", "SJWCAQD", "\u957f\u5b89\u533a", "SJWQDQD",
			"\u6865\u4e1c\u533a", "SJWQXQD", "\u6865\u897f\u533a", "SJWYHQD", "\u88d5\u534e\u533a", "SJWXHQD",
			"\u65b0\u534e\u533a", "SJZGXQQ", "\u9ad8\u65b0\u533a"}, {"HEY", "HEYZJXD", "\u7d2b\u91d1\u53bf"},
			{"HEZ", "HEZBBQ", "\u516b\u6b65\u533a"},
			{"HFE", "HFEBHQD", "\u5305\u6cb3\u533a", "HFELYQD", "\u5e90\u9633\u533a", "HFESSQD", "\u8700\u5c71\u533a",
			"HFEYHQD", "\u7476\u6d77\u533a", "HFEGAQD", "\u9ad8\u65b0\u6280\u672f\u4ea7\u4e1a\u5f00\u53d1\u533a",
			"HFEJJJSD", "\u7ecf\u6d4e\u6280\u672f\u5f00\u53d1\u533a"},
			{"HGH", "HGHSCQD", "\u4e0a\u57ce\u533a", "HGHXCQD", "\u4e0b\u57ce\u533a", "HGHXHQD", "\u897f\u6e56\u533a",
			"HGHGSQD", "\u62f1\u5885\u533a", "HGHYHQD", "\u4f59\u676d\u533a", "HGHHGQD", "\u6c5f\u5e72\u533a",
			"HGHXSQD", "\u8427\u5c71\u533a", "HGHJIDD", "\u6ee8\u6c5f\u533a", "HGHWJQD", "\u6587\u6559\u533a"},
			{"HGY", "HGYYFQD", "\u96c1\u5cf0\u533a", "HGYSGQD", "\u77f3\u9f13\u533a", "HGYZXQD", "\u84b8\u6e58\u533a",
			"HGYNYQD", "\u5357\u5cb3\u533a", "HGYXIQD", "\u5174\u5e86", "HGYZHQD", "\u73e0\u6656\u533a"},
			{"HHHT", "HHTHMQD", "\u56de\u6c11\u533a", "HHTXCQD", "\u65b0\u57ce\u533a", "HHTYQQD", "\u7389\u6cc9\u533a",
			"HHTSNQD", "\u8d5b\u7f55\u533a"}, {"HHU", "HHUHCQ", "\u9e64\u57ce\u533a"},
			{"HKG", "HKGJLQD", "\u4e5d\u9f99\u533a", "HKGXJQD", "\u65b0\u754c\u533a", "HKGLDQD", "\u79bb\u5c9b\u533a",
			"HKGGDQD", "\u6e2f\u5c9b\u533a"},
			{"HKG", "HKGJLQD", "\u4e5d\u9f99\u533a", "HKGXJQD", "\u65b0\u754c\u533a", "HKGLDQD", "\u79bb\u5c9b\u533a",
			"HKGGDQD", "\u6e2f\u5c9b\u533a"},
			{"HLD", "HLDLGQD", "\u9f99\u5c97\u533a", "HLDLSQD", "\u8fde\u5c71\u533a", "HLDNPQD", "\u5357\u7968\u533a",
			"HLDXCQD", "\u5174\u57ce\u533a"},
			{"HRB", "HRBJBD", "\u6c5f\u5317", "HRBPFD", "\u5e73\u623f", "HRBHENGD", "\u5357\u5c97\u533a", "HRBDAQD",
			"\u9053\u91cc\u533a", "HRBTPQD", "\u592a\u5e73\u533a", "HRBXFQD", "\u9999\u574a\u533a", "HRBDLQD",
			"\u52a8\u529b\u533a", "HRBDWQD", "\u9053\u5916\u533a", "HRBSBQD", "\u677e\u5317\u533a", "HRBHLQD",
			"\u547c\u5170\u533a"},
			{"HUI", "HUIHCD", "\u60e0\u57ce\u533a", "HUIBLXD", "\u535a\u7f57\u53bf", "HUIHYXD", "\u60e0\u9633\u53bf",
			"HUIHDXD", "\u60e0\u4e1c\u53bf", "HUILMXD", "\u9f99\u95e8\u53bf", "HUIDYWD", "\u5927\u4e9a\u6e7e"},
			{"HUZ", "HUZWDZQ", "\u6b66\u5eb7\u9547", "HUZHWXQ", "\u5434\u5174\u533a", "HUZCXXQ", "\u957f\u5174\u53bf"},
			{"HZE", "HZEHZED", "\u8377\u6cfd"}, {"JDZ", "JDZZSQD", "\u73e0\u5c71\u533a"},
			{"JGS", "JGSCPQD", "\u8328\u576a\u533a"},
			{"JIH", "JIHUAWYXQ", "\u6b66\u4e49\u53bf", "JINHYWS", "\u4e49\u4e4c\u5e02", "JINHWCQ", "\u5a7a\u57ce\u533a"},
			{"JIM", "JIMDBQ", "\u4e1c\u5b9d\u533a", "JIMQDQ", "\u6387\u5200\u533a"},
			{"JIX", "JIXNHQD", "\u5357\u6e56\u533a", "TIZQYQ", "\u59dc\u5830", "JXXZQ", "\u79c0\u6d32\u533a"},
			{"JJG", "JJGXYQD", "\u6d54\u9633\u533a", "JJGCYQD", "\u660c\u9633\u533a"},
			{"JMO", "JMOJHD", "\u6c5f\u6d77\u533a", "JMOTCZD", "\u53f0\u57ce\u9547", "JMOBXD", "\u5317\u65b0\u533a",
			"JMOXHQD", "\u65b0\u4f1a\u533a", "JMOJHQD", "\u6c5f\u6d77\u533a", "JMOPJQD", "\u7bf7\u6c5f\u533a"},
			{"JNS", "JNSJNQ", "\u80f6\u5357"}, {"JZH", "JIZSSQ", "\u6c99\u5e02\u533a"},
			{"JZU", "JZUTHQD", "\u592a\u548c\u533a", "JZUGTQD", "\u53e4\u5854\u533a", "JZULHQD", "\u51cc\u6cb3\u533a",
			"JZUJJKFD", "\u7ecf\u6d4e\u6280\u672f\u5f00\u53d1\u533a"},
			{"KFG", "KFGGLQD", "\u9f13\u697c\u533a", "KFGLTQD", "\u9f99\u4ead\u533a", "KFGSHHZD",
			"\u987a\u6cb3\u56de\u65cf\u533a", "KFGNGQD", "\u5357\u5173\u533a"},
			{"KHN", "KHNHGTD", "\u7ea2\u8c37\u6ee9\u65b0\u533a", "KHNQITD", "\u5176\u4ed6", "KHNDHQD",
			"\u4e1c\u6e56\u533a", "KHNXHQD", "\u897f\u6e56\u533a", "KHNQYPD", "\u9752\u4e91\u8c31\u533a", "KHNQHQD",
			"\u9752\u6e56\u533a"},
			{"KMG", "KMYLXG", "\u5b9c\u826f\u53bf", "KMSMXG", "\u5d69\u660e\u53bf", "KMJNXG", "\u664b\u5b81\u53bf",
			"KMFMXG", "\u5bcc\u6c11\u53bf", "KMSLXG", "\u77f3\u6797\u53bf", "KMGPLQD", "\u76d8\u9f99\u533a", "KMGWHQD",
			"\u4e94\u534e\u533a", "KMGGDQD", "\u5b98\u6e21\u533a", "KMGXSQD", "\u897f\u5c71\u533a", "KMGDCQD",
			"\u4e1c\u5ddd\u533a", "KMLQXG", "\u7984\u529d\u53bf", "KMXDXG", "\u5bfb\u7538\u53bf", "KMCGXG",
			"\u5448\u8d21\u53bf"},
			{"KPG", "KPGXCD", "\u65b0\u660c\u533a", "KPGXLD", "\u7965\u9f99\u533a", "KPGCSD", "\u957f\u6c99\u533a"},
			{"KWE", "KWEYYQD", "\u4e91\u5ca9\u533a", "KWENMQD", "\u5357\u660e\u533a", "KWEBYQD", "\u767d\u4e91\u533a",
			"KWEXHQD", "\u5c0f\u6cb3\u533a", "KWEWDQD", "\u4e4c\u5f53\u533a", "KWEHXQD", "\u82b1\u6eaa\u533a",
			"KWEJYXQD", "\u91d1\u9633\u65b0\u533a"},
			{"KWL", "KWLXFQD", "\u79c0\u5cf0\u533a", "KWLXSQD", "\u8c61\u5c71\u533a", "KWLQXQD", "\u4e03\u661f\u533a",
			"KWLDCQD", "\u53e0\u5f69\u533a", "KWLYSQD", "\u96c1\u5c71\u533a"}, {"LA", "LACLACD", "\u804a\u57ce"},
			{"LAC", "LACLACD", "\u804a\u57ce"},
			{"LHW", "LHWQLHD", "\u4e03\u91cc\u6cb3\u533a", "LHWXGQD", "\u897f\u56fa\u533a", "LHWANQD",
			"\u5b89\u5b81\u533a", "LHWHGQD", "\u7ea2\u53e4\u533a", "LHWCGQD", "\u57ce\u5173\u533a"},
			{"LIA", "LNACHZ", "\u660c\u5316\u9547", "LNAJCZQ", "\u9526\u57ce\u9547"},
			{"LIY", "LIYBTQD", "\u767d\u5854\u533a", "LIYWSQD", "\u6587\u5723\u533a", "LIYHWQD", "\u5b8f\u4f1f\u533a",
			"LIYGCLD", "\u5f13\u957f\u5cad\u533a", "LIYTZHD", "\u592a\u5b50\u6cb3\u533a", "LIYLSQD",
			"\u9f99\u5c71\u533a", "LIYXAQD", "\u897f\u5b89\u533a", "LYOTMUZQ", "\u5929\u76ee\u6e56\u9547", "LYOZQ",
			"\u6ea7\u57ce\u9547"},
			{"LJG", "LJNLXG", "\u5b81\u8497\u53bf", "LJGCQU", "\u53e4\u57ce\u533a", "LJYSXG", "\u6c38\u80dc\u53bf",
			"LJHPXG", "\u534e\u576a\u53bf", "LJYLXG", "\u7389\u9f99\u53bf"}, {"LOD", "LODLXQ", "\u5a04\u661f\u533a"},
			{"LUS", "LUSLUZD", "\u5e90\u5c71\u4f1a\u8bae\u4f1a\u5740", "LUSMAJD", "\u6bdb\u4e3b\u5e2d\u6545\u5c45"},
			{"LYA", "LYAXGQD", "\u897f\u5de5\u533a", "LYALCQD", "\u8001\u57ce\u533a", "LYAJXQD", "\u6da7\u897f\u533a",
			"LYAJLQD", "\u5409\u5229\u533a", "LYALLQD", "\u6d1b\u9f99\u533a", "LYACHQD", "\u700d\u6cb3\u533a"},
			{"LYG", "LYGLYQD", "\u8fde\u4e91\u533a", "LYGXGQD", "\u589f\u6c9f\u533a", "LYGXPQD", "\u65b0\u6d66\u533a"},
			{"LZ", "LZHCZQB", "\u57ce\u4e2d\u533a", "LZHLBQB", "\u67f3\u5317\u533a", "LZHLNQB", "\u67f3\u5357\u533a",
			"LZHYFQB", "\u9c7c\u5cf0\u533a"},
			{"LZH", "LZHCZQB", "\u57ce\u4e2d\u533a", "LZHLBQB", "\u67f3\u5317\u533a", "LZHLNQB", "\u67f3\u5357\u533a",
			"LZHYFQB", "\u9c7c\u5cf0\u533a"}, {"MAC", "MACAMD", "\u6fb3\u95e8"},
			{"MMI", "MAMMAMD", "\u8302\u540d", "MMIMND", "\u8302\u5357\u533a"},
			{"NGB", "NGBHSQD", "\u6d77\u66d9\u533a", "NGBJDQD", "\u6c5f\u4e1c\u533a", "NGBDXKFD",
			"\u5927\u69ad\u5f00\u53d1\u533a", "NGBBCGD", "\u5317\u4ed1\u533a", "NGBYZQD", "\u911e\u5dde\u533a",
			"NGBJBQD", "\u6c5f\u5317\u533a", "NGBZHQD", "\u9547\u6d77\u533a"},
			{"NKG", "NKGLHD", "\u516d\u5408\u533a", "NKGJCD", "\u96e8\u82b1\u53f0\u533a", "NKGGLQD",
			"\u9f13\u697c\u533a", "NKGXWQD", "\u7384\u6b66\u533a", "NKGQHQD", "\u79e6\u6dee\u533a", "NKGBXQD",
			"\u767d\u4e0b\u533a", "NKGJYQD", "\u5efa\u90ba\u533a", "NKGXGQD", "\u4e0b\u5173\u533a", "NKGJNQD",
			"\u6c5f\u5b81\u533a", "NKGQXQD", "\u6816\u971e\u533a", "NKGPKQD", "\u6d66\u53e3\u533a", "NKGGAOCHUN",
			"\u9ad8\u6df3"},
			{"NNG", "NNGXNQD", "\u5174\u5b81\u533a", "NNGQXQD", "\u9752\u79c0\u533a", "NNGJNQD", "\u6c5f\u5357\u533a",
			"NNGXXTD", "\u897f\u4e61\u5858\u533a", "NNGLQQD", "\u826f\u5e86\u533a", "NNGYNQD", "\u9095\u5b81\u533a"},
			{"NTG", "NTGCHCHQ", "\u5d07\u5ddd\u533a ", "NTGXZQ", "\u65b0\u95f8\u533a"},
			{"PEK", "PEKZYGD", "\u671d\u9633\u533a", "PEKDCGD", "\u4e1c\u57ce\u533a", "PEKXCGD", "\u897f\u57ce\u533a",
			"PEKHDND", "\u6d77\u6dc0\u533a", "PEKSYQD", "\u987a\u4e49\u533a", "PEKTZQD", "\u901a\u5dde\u533a",
			"PEKCWMD", "\u5d07\u6587\u533a", "PEKFTQD", "\u4e30\u53f0\u533a", "PEKSJSD", "\u77f3\u666f\u5c71\u533a",
			"PEKMTGD", "\u95e8\u5934\u6c9f\u533a", "PEKXWQD", "\u5ba3\u6b66\u533a", "PEKDXQD", "\u5927\u5174\u533a",
			"PEKHRQD", "\u6000\u67d4\u533a", "PEKCPQD", "\u660c\u5e73\u533a", "PEKPGQD", "\u5e73\u8c37\u533a",
			"PEKYQQD", "\u5ef6\u5e86\u533a", "PEKFSQD", "\u623f\u5c71\u533a", "PEKMYQD", "\u5bc6\u4e91\u533a"},
			{"PIH", "PIHDHZQ", "\u5f53\u6e56\u9547", "PIHZPZQ", "\u4e4d\u6d66\u9547"},
			{"PJN", "PJNXLTD", "\u5174\u9686\u53f0\u533a", "PJNSTZD", "\u53cc\u53f0\u5b50\u533a"},
			{"PTS", "PTSPTSDD", "\u666e\u9640\u5c71\u5c9b", "PTSSJMD", "\u6c88\u5bb6\u95e8", "PTSSSLDD",
			"\u5d4a\u6cd7\u5217\u5c9b", "PTSDHAD", "\u5b9a\u6d77", "PTSZJJD", "\u6731\u5bb6\u5c16"},
			{"QHD", "QHDHGQD", "\u6d77\u6e2f\u533a", "QHDSHGD", "\u5c71\u6d77\u5173", "QHDQTAD", "\u5176\u5b83"},
			{"QHU", "QHULCQD", "\u9ca4\u57ce\u533a", "QHUFZQD", "\u4e30\u6cfd\u533a"},
			{"QIN", "QINQCQD", "\u6e05\u57ce\u533a", "QINQXXD", "\u6e05\u65b0\u53bf", "QINFGXD", "\u4f5b\u5188\u53bf",
			"QINYYSXQ", "\u9633\u5c71\u53bf", "QINYDD", "\u82f1\u5fb7"}, {"QUZ", "HEZKCHQ", "\u67ef\u57ce\u533a"},
			{"QZH", "QZHQNQ", "\u94a6\u5357\u533a", "QZHQBQ", "\u94a6\u5317\u533a"},
			{"RUA", "RUIACGZQ", "\u57ce\u5173\u9547"},
			{"RZO", "RZODGQD", "\u4e1c\u6e2f\u533a", "RZOLSQD", "\u5c9a\u5c71\u533a"},
			{"SHA", "SHAPDGD", "\u6d66\u4e1c\u65b0\u533a", "SHAHKUD", "\u8679\u53e3\u533a", "SHABSND",
			"\u5b9d\u5c71\u533a", "SHAMHGD", "\u95f5\u884c\u533a", "SHAPTOD", "\u666e\u9640\u533a", "SHAQPUD",
			"\u9752\u6d66\u533a", "SHAJNGD", "\u5609\u5b9a\u533a", "SHAZBID", "\u95f8\u5317\u533a", "SHAYPUD",
			"\u6768\u6d66\u533a", "SHAHPUD", "\u9ec4\u6d66\u533a", "SHALWND", "\u5362\u6e7e\u533a", "SHAFXND",
			"\u5949\u8d24\u533a", "SHAJAND", "\u9759\u5b89\u533a", "SHAXHID", "\u5f90\u6c47\u533a", "SHACNGD",
			"\u957f\u5b81\u533a", "SHACMQD", "\u5d07\u660e\u533a", "SHASJQD", "\u677e\u6c5f\u533a", "SHANHQD",
			"\u5357\u6c47\u533a", "SHAJSQD", "\u91d1\u5c71\u533a"},
			{"SHE", "SHESYD", "\u6c88\u9633", "SHEZSKFD", "\u5f20\u58eb\u5f00\u53d1\u533a", "SHEGXJSKFD",
			"\u9ad8\u65b0\u6280\u672f\u5f00\u53d1\u533a", "SHESHQD", "\u6c88\u6cb3\u533a", "SHESYHPD",
			"\u548c\u5e73\u533a", "SHETXQD", "\u94c1\u897f\u533a", "SHEDLQD", "\u4e1c\u9675\u533a", "SHEHGQD",
			"\u7687\u59d1\u533a", "SHEDDQD", "\u5927\u4e1c\u533a", "SHESJTD", "\u82cf\u5bb6\u5c6f\u533a", "SHEXCZD",
			"\u65b0\u57ce\u5b50\u533a", "SHEYHQD", "\u4e8e\u6d2a\u533a"},
			{"SHG", "SHGRYXD", "\u4e73\u6e90\u53bf", "SHGQJQD", "\u66f2\u6c5f\u533a", "SHGWJD", "\u6b66\u6c5f\u533a"},
			{"SHN", "SHNSQSD", "\u4e09\u6e05\u5c71", "SHNZYUD", "\u5a7a\u6e90"},
			{"SHW", "SHWSHWD", "\u6c55\u5c3e", "SHWSCD", "\u5e02\u57ce\u533a", "SHWHHWJJD",
			"\u7ea2\u6d77\u6e7e\u7ecf\u6d4e\u5f00\u53d1\u533a"},
			{"SIP", "SIPTXQD", "\u94c1\u897f\u533a", "SIPTDQD", "\u94c1\u4e1c\u533a"},
			{"SJW", "SJWSJZD", "\u77f3\u5bb6\u5e84", "SJWJCD", "\u673a\u573a", "SJWCAQD", "\u957f\u5b89\u533a",
			"SJWQDQD", "\u6865\u4e1c\u533a", "SJWQXQD", "\u6865\u897f\u533a", "SJWYHQD", "\u88d5\u534e\u533a",
			"SJWXHQD", "\u65b0\u534e\u533a", "SJZGXQQ", "\u9ad8\u65b0\u533a"},
			{"SOZ", "SOZPJQD", "\u5e73\u6c5f\u533a", "SOZWZQD", "\u5434\u4e2d\u533a", "SOZSZGYD",
			"\u82cf\u5dde\u5de5\u4e1a\u56ed\u533a", "SOZCLQD", "\u6ca7\u6d6a\u533a", "SOZJCQD", "\u91d1\u960a\u533a",
			"SOZSZXQD", "\u82cf\u5dde\u65b0\u533a", "SOZGXKD", "\u9ad8\u65b0\u79d1\u6280\u56ed\u533a", "SOZXCQD",
			"\u76f8\u57ce\u533a"},
			{"SWA", "SWAJPQD", "\u91d1\u5e73\u533a", "SWALHQD", "\u9f99\u6e56\u533a", "SWAHJQD", "\u6fe0\u6c5f\u533a",
			"SWACHQD", "\u6f84\u6d77\u533a", "SWACYQD", "\u6f6e\u9633\u533a", "SWACNQD", "\u6f6e\u5357\u533a",
			"SWANAXD", "\u5357\u6fb3\u53bf"},
			{"SXG", "SXINYCQ", "\u8d8a\u57ce\u533a", "SXINKQZQ", "\u67ef\u6865\u9547", "SAOXIXQ", "\u7ecd\u5174\u53bf"},
			{"SY", "SYNZWQ", "\u5f20\u6e7e\u533a", "SYNMJQ", "\u8305\u7bad\u533a", "SYASQQ", "\u53cc\u6e05\u533a",
			"SYADXQ", "\u5927\u7965\u533a", "SYABTQ", "\u5317\u5854\u533a", "SYAWGSQ", "\u6b66\u5188\u5e02"},
			{"SYA", "SYASQQ", "\u53cc\u6e05\u533a", "SYADXQ", "\u5927\u7965\u533a", "SYABTQ", "\u5317\u5854\u533a",
			"SYAWGSQ", "\u6b66\u5188\u5e02"}, {"SYN", "SYNZWQ", "\u5f20\u6e7e\u533a", "SYNMJQ", "\u8305\u7bad\u533a"},
			{"SZ", "SZXLHUD", "\u7f57\u6e56\u533a", "SZXFTND", "\u798f\u7530\u533a", "SZXYTND", "\u76d0\u7530\u533a",
			"SZXBAND", "\u5b9d\u5b89\u533a", "SZXNSND", "\u5357\u5c71\u533a", "SZXLGGD", "\u9f99\u5c97\u533a"},
			{"SZX", "SZXLHUD", "\u7f57\u6e56\u533a", "SZXFTND", "\u798f\u7530\u533a", "SZXYTND", "\u76d0\u7530\u533a",
			"SZXBAND", "\u5b9d\u5b89\u533a", "SZXNSND", "\u5357\u5c71\u533a", "SZXLGGD", "\u9f99\u5c97\u533a"},
			{"TAO", "TAOQDD", "\u9752\u5c9b", "TAOSBQD", "\u5e02\u5317\u533a", "TAOSNQD", "\u5e02\u5357\u533a",
			"TAOSFQD", "\u56db\u65b9\u533a", "TAOLCQD", "\u674e\u6ca7\u533a", "TAOLSQD", "\u5d02\u5c71\u533a",
			"TAOHDQD", "\u9ec4\u5c9b\u533a", "TAOCYQD", "\u57ce\u9633\u533a"}, {"TL", "DBS", "\u8c03\u5175\u5c71"},
			{"TLG", "DBS", "\u8c03\u5175\u5c71"},
			{"TNA", "TNAJND", "\u6d4e\u5357", "TNASQD", "\u5e02\u533a", "TNASZQD", "\u5e02\u4e2d\u533a", "TNALXQD",
			"\u5386\u4e0b\u533a", "TNAHYQD", "\u69d0\u836b\u533a", "TNATQQD", "\u5929\u6865\u533a", "TNALCQD",
			"\u5386\u57ce\u533a", "TNACQQD", "\u5e38\u6e05\u533a"}, {"TOX", "TGINXWZQ", "\u4e4c\u9547"},
			{"TSH", "TSHTCD", "\u53f0\u57ce\u533a", "TSHCDZD", "\u5ddd\u5c9b\u9547"},
			{"TSN", "TSNQHQ", "\u5b81\u6cb3\u533a", "TSNTAQD", "\u6cf0\u5b89\u533a", "TSNDYQD", "\u5cb1\u5cb3\u533a",
			"TSNJJKFD", "\u7ecf\u6d4e\u6280\u672f\u5f00\u53d1\u533a", "TSNBSQD", "\u4fdd\u7a0e\u533a", "TSNWQQD",
			"\u6b66\u6e05\u533a", "TSNJHQD", "\u9759\u6d77\u533a", "TSNJNQD", "\u6d25\u5357\u533a", "TSNXQQD",
			"\u897f\u9752\u533a", "TSNBCBD", "\u5317\u8fb0\u5317", "TSNBHQQD", "\u6ee8\u6d77\u65b0\u533a", "TSNTGQD",
			"\u5858\u6cbd\u533a", "TSNNKQD", "\u5357\u5f00\u533a", "TSNHPQD", "\u548c\u5e73\u533a", "TSNHBQD",
			"\u6cb3\u5317\u533a", "TSNHDQD", "\u6cb3\u4e1c\u533a", "TSNDLQD", "\u4e1c\u4e3d\u533a", "TSNHXQD",
			"\u6cb3\u897f\u533a", "TSNHXCD", "\u7ea2\u6865\u533a", "TSNHGQD", "\u6c49\u6cbd\u533a", "TSNDGQD",
			"\u5927\u6e2f\u533a", "TSNBDQD", "\u5b9d\u577b\u533a", "TSNGXQD", "\u9ad8\u65b0\u533a", "TSNDPXD",
			"\u4e1c\u5e73\u53bf", "TSNFCSD", "\u80a5\u57ce\u5e02", "TSNNYXD", "\u5b81\u9633\u53bf", "JXDQ",
			"\u84df\u53bf\u5730\u533a"},
			{"TYN", "TYNTYD", "\u592a\u539f", "TYNXHLD", "\u674f\u82b1\u5cad\u533a", "TYNXDQD", "\u5c0f\u5e97\u533a",
			"TYNYZQD", "\u8fce\u6cfd\u533a", "TYNWBLD", "\u4e07\u67cf\u6797\u533a", "TYNJYQD", "\u664b\u6e90\u533a",
			"TYNJCPD", "\u5c16\u8349\u576a\u533a"},
			{"TZH", "TZHSJQD", "\u6912\u6c5f\u533a", "ZJTZHYQ", "\u9ec4\u5ca9\u533a", "ZHTZLQQ", "\u8def\u6865\u533a"},
			{"WDS", "WDSWDQ", "\u6587\u767b"},
			{"WEF", "WEFWCQD", "\u6f4d\u57ce\u533a", "WEFLQQD", "\u4e34\u6710\u53bf", "WEFCLX", "\u660c\u4e50\u53bf",
			"WEFQZSD", "\u9752\u5dde\u5e02", "WEFZCSD", "\u8bf8\u57ce\u5e02", "WEFSGSD", "\u5bff\u5149\u5e02",
			"WEFAQSD", "\u5b89\u4e18\u5e02", "WEFGMSD", "\u9ad8\u5bc6\u5e02", "WEFCHSD", "\u660c\u9091\u5e02",
			"WEFWFQD", "\u6f4d\u574a\u533a", "WEFHTQD", "\u5bd2\u4ead\u533a", "WEFFZQD", "\u574a\u5b50\u533a",
			"WEFKWQD", "\u594e\u6587\u533a"},
			{"WNZ", "WNZLCQD", "\u9e7f\u57ce\u533a\t", "WNZOHQD", "\u74ef\u6d77\u533a", "WNZPYXD", "\u5e73\u9633\u53bf",
			"WNZLWQD", "\u9f99\u6e7e\u533a", "WNZQITD", "\u5176\u4ed6"},
			{"WU", "WUHQSD", "\u9752\u5c71\u533a", "WUHWHD", "\u6b66\u6c49", "WUHDKKFD",
			"\u6c8c\u53e3\u7ecf\u6d4e\u5f00\u53d1\u533a", "WUHHNQ", "\u6c49\u5357\u533a", "WUHCDQ",
			"\u8521\u7538\u533a", "WUHJXQ", "\u6c5f\u590f\u533a", "WUHXZQ", "\u65b0\u6d32\u533a", "WUHHKQD",
			"\u6c49\u53e3\u533a", "WUHHYQD", "\u6c49\u9633\u533a", "WUHWCQD", "\u6b66\u660c\u533a", "WUHDHKFD",
			"\u4e1c\u897f\u6e56\u533a", "WUHSQKD", "\u785a\u53e3\u533a", "WUHJAQD", "\u6c5f\u5cb8\u533a", "WUHJHQD",
			"\u6c5f\u6c49\u533a", "WUHHSQD", "\u6d2a\u5c71\u533a", "WUHHPQD", "\u9ec4\u9642\u533a"},
			{"WUH", "WUHQSD", "\u9752\u5c71\u533a", "WUHWHD", "\u6b66\u6c49", "WUHDKKFD",
			"\u6c8c\u53e3\u7ecf\u6d4e\u5f00\u53d1\u533a", "WUHHNQ", "\u6c49\u5357\u533a", "WUHCDQ",
			"\u8521\u7538\u533a", "WUHJXQ", "\u6c5f\u590f\u533a", "WUHXZQ", "\u65b0\u6d32\u533a", "WUHHKQD",
			"\u6c49\u53e3\u533a", "WUHHYQD", "\u6c49\u9633\u533a", "WUHWCQD", "\u6b66\u660c\u533a", "WUHDHKFD",
			"\u4e1c\u897f\u6e56\u533a", "WUHSQKD", "\u785a\u53e3\u533a", "WUHJAQD", "\u6c5f\u5cb8\u533a", "WUHJHQD",
			"\u6c5f\u6c49\u533a", "WUHHSQD", "\u6d2a\u5c71\u533a", "WUHHPQD", "\u9ec4\u9642\u533a"},
			{"WXI", "WXIBHQD", "\u6ee8\u6e56\u533a", "WXIBTQD", "\u5317\u5858\u533a", "WXICAQD", "\u5d07\u5b89\u533a",
			"WXITHFJD", "\u592a\u6e56\u98ce\u666f\u533a", "WXINCQD", "\u5357\u957f\u533a", "WXIHSQ",
			"\u60e0\u5c71\u533a", "WXIXSQ", "\u9521\u5c71\u533a", "WXIXINQU", "\u65b0\u533a"},
			{"WZ", "WZWXQB", "\u4e07\u79c0\u533a", "WZDSQB", "\u8776\u5c71\u533a", "WZCZQB", "\u957f\u6d32\u533a"},
			{"XFG", "XIHXCQ", "\u8944\u57ce\u533a", "XFGFCQ", "\u6a0a\u57ce\u533a", "XFGXYQ", "\u8944\u9633\u533a"},
			{"XG", "SXINYCQ", "\u8d8a\u57ce\u533a", "SXINKQZQ", "\u67ef\u6865\u9547", "SAOXIXQ", "\u7ecd\u5174\u53bf"},
			{"XIA", "XIAXCQD", "\u65b0\u57ce\u533a", "XIALHQD", "\u83b2\u6e56\u533a", "XIABLQD", "\u7891\u6797\u533a",
			"XIAYTQD", "\u96c1\u5854\u533a", "XIAWYQD", "\u672a\u592e\u533a", "XIABQQD", "\u705e\u6865\u533a",
			"XIAKFQD", "\u5f00\u53d1\u533a"}, {"XIC", "XINCHCGZQ", "\u57ce\u5173\u9547"},
			{"XIS", "XIASHSPQ", "\u77f3\u6d66", "XIANSDCZQ", "\u4e39\u57ce\u9547"},
			{"XIT", "XITYTQ", "\u5cb3\u5858\u533a", "XITYHQ", "\u96e8\u6e56\u533a"},
			{"XMN", "XMNXAQD", "\u7fd4\u5b89\u533a", "XMNJMQD", "\u96c6\u7f8e\u533a", "XMNHLQD", "\u6e56\u91cc\u533a",
			"XMNSMQD", "\u601d\u660e\u533a", "XMNHCQD", "\u6d77\u6ca7\u533a", "XMNTAQD", "\u540c\u5b89\u533a"},
			{"XSBN", "XSMHXG", "\u52d0\u6d77\u53bf", "LJJHSH", "\u666f\u6d2a\u5e02", "XSMLXG", "\u52d0\u814a\u53bf"},
			{"XZU", "XZUYLQD", "\u4e91\u9f99\u533a", "XZUQSQD", "\u6cc9\u5c71\u533a\t"},
			{"YAJ", "YAJYAJD", "\u9633\u6c5f", "YAJYDXD", "\u9633\u4e1c\u53bf", "YAJHLDD",
			"\u6d77\u9675\u5c9b\u8bd5\u9a8c\u533a", "YAJJCD", "\u6c5f\u57ce\u533a", "YAJYCD", "\u9633\u6625\u5e02"},
			{"YAS", "YASYASQ", "\u9633\u6714\u533a"},
			{"YFU", "YFUYCQD", "\u4e91\u57ce\u533a", "YFUXXXD", "\u65b0\u5174\u53bf", "YFULUDD", "\u7f57\u5b9a"},
			{"YGH", "YGHYZD", "\u626c\u5dde", "YGHWYQ", "\u7ef4\u626c\u533a  ", "YGHJJQ", "\u9097\u6c5f\u533a",
			"YGHGLQ", "\u5e7f\u9675\u533a ", "YGHWHQ", "\u6c76\u6cb3\u533a"},
			{"YIH", "YIHWJGQ", "\u4f0d\u5bb6\u5c97\u533a", "YIHDJQ", "\u70b9\u519b\u533a", "YIHHTQ",
			"\u7307\u4ead\u533a", "YIHYLQ", "\u5937\u9675\u533a", "YICXLQ", "\u897f\u9675\u533a", "YICDSKIFQ",
			"\u4e1c\u5c71\u5f00\u53d1\u533a", "YIHJJKFD", "\u7ecf\u6d4e\u6280\u672f\u5f00\u53d1\u533a", "YIHSQD",
			"\u5e02\u533a", "YIHSXBQD", "\u4e09\u5ce1\u575d\u533a", "YIHGZBD", "\u845b\u6d32\u575d"},
			{"YIT", "YITYHQD", "\u6708\u6e56\u533a", "YITLHSD", "\u9f99\u864e\u5c71"},
			{"YIW", "YIWCCQ", "\u7a20\u57ce"}, {"YIY", "YIYHSQ", "\u8d6b\u5c71\u533a", "YIYZYQ", "\u8d44\u9633\u533a"},
			{"YKU", "YKUXSQD", "\u897f\u5e02\u533a"},
			{"YNT", "YNTZFQD", "\u829d\u7f58\u533a", "YNTFSQD", "\u798f\u5c71\u533a", "YNTLSQD", "\u83b1\u5c71\u533a",
			"YNTMPQD", "\u725f\u5e73\u533a"}, {"YUL", "YULBLSQ", "\u5317\u6d41\u5e02", "YULYZQ", "\u7389\u5dde\u533a"},
			{"YYA", "YYAYYALQ", "\u5cb3\u9633\u697c\u533a", "YYAYXQ", "\u4e91\u6eaa\u533a", "YYAJSQ",
			"\u541b\u5c71\u533a"}, {"YZH", "YZHLSTQ", "\u51b7\u6c34\u6ee9\u533a", "YZHLLQ", "\u96f6\u9675\u533a"},
			{"ZBO", "ZBOHTXD", "\u6853\u53f0\u53bf", "ZBOGQXD", "\u9ad8\u9752\u53bf", "ZBOQYXD", "\u6c82\u6e90\u53bf",
			"ZBOJCD", "\u673a\u573a", "ZBOZDQD", "\u5f20\u5e97\u533a", "ZBOZCQD", "\u6dc4\u5ddd\u533a", "ZBOBSQD",
			"\u535a\u5c71\u533a", "ZBOLZQD", "\u4e34\u6dc4\u533a", "ZBOZHQD", "\u5468\u6751\u533a"},
			{"ZHH", "ZHHXZQD", "\u9999\u6d32\u533a", "ZHHJWQD", "\u91d1\u6e7e\u533a", "ZHHDMQD", "\u6597\u95e8\u533a"},
			{"ZHJ", "ZHJKFD", "\u5f00\u53d1\u533a", "ZHJCKD", "\u8d64\u574e\u533a", "ZHJXSD", "\u971e\u5c71\u533a",
			"ZHJJKQD", "\u4eac\u53e3\u533a", "ZHJPTD", "\u5761\u5934\u533a"},
			{"ZHQ", "ZHQFKXD", "\u5c01\u5f00\u53bf", "ZHQDZQD", "\u7aef\u5dde\u533a", "ZHQDHQD", "\u9f0e\u6e56\u533a",
			"ZHQSHD", "\u56db\u4f1a", "ZHQGYD", "\u9ad8\u8981"}, {"ZHZ", "ZHZDSXD", "\u6f33\u5dde"},
			{"ZJG", "PTSPTSDD", "\u666e\u9640\u5c71\u5c9b", "PTSSJMD", "\u6c88\u5bb6\u95e8", "PTSSSLDD",
			"\u5d4a\u6cd7\u5217\u5c9b", "PTSDHAD", "\u5b9a\u6d77", "PTSZJJD", "\u6731\u5bb6\u5c16", "TZHSJQD",
			"\u6912\u6c5f\u533a", "JIXNHQD", "\u5357\u6e56\u533a", "LSQTXQ", "\u9752\u7530\u53bf", "LNACHZ",
			"\u660c\u5316\u9547", "LISSCXQ", "\u9042\u660c\u53bf", "ZJTZHYQ", "\u9ec4\u5ca9\u533a", "JXXZQ",
			"\u79c0\u6d32\u533a", "FHUAXKQ", "\u6eaa\u53e3", "LNAJCZQ", "\u9526\u57ce\u9547", "YIWCCQ", "\u7a20\u57ce",
			"ZHTZLQQ", "\u8def\u6865\u533a", "PIHDHZQ", "\u5f53\u6e56\u9547", "PIHZPZQ", "\u4e4d\u6d66\u9547",
			"DEQWKZQ", "\u6b66\u5eb7\u9547", "DEQQYZQ", "\u4e7e\u5143\u9547", "CIXIXSZQ", "\u6d52\u5c71\u9547",
			"CIXIGHWZQ", "\u89c2\u6d77\u536b\u9547", "XINCHCGZQ", "\u57ce\u5173\u9547", "TGINXWZQ", "\u4e4c\u9547",
			"HUZWDZQ", "\u6b66\u5eb7\u9547", "HUZHWXQ", "\u5434\u5174\u533a", "HUZCXXQ", "\u957f\u5174\u53bf",
			"RUIACGZQ", "\u57ce\u5173\u9547", "SXINYCQ", "\u8d8a\u57ce\u533a", "SXINKQZQ", "\u67ef\u6865\u9547",
			"SAOXIXQ", "\u7ecd\u5174\u53bf", "HEZKCHQ", "\u67ef\u57ce\u533a", "XIASHSPQ", "\u77f3\u6d66", "XIANSDCZQ",
			"\u4e39\u57ce\u9547", "JIHUAWYXQ", "\u6b66\u4e49\u53bf", "JINHYWS", "\u4e49\u4e4c\u5e02", "JINHWCQ",
			"\u5a7a\u57ce\u533a", "HGHSCQD", "\u4e0a\u57ce\u533a", "HGHXCQD", "\u4e0b\u57ce\u533a", "HGHXHQD",
			"\u897f\u6e56\u533a", "HGHGSQD", "\u62f1\u5885\u533a", "HGHYHQD", "\u4f59\u676d\u533a", "HGHHGQD",
			"\u6c5f\u5e72\u533a", "HGHXSQD", "\u8427\u5c71\u533a", "HGHJIDD", "\u6ee8\u6c5f\u533a", "HGHWJQD",
			"\u6587\u6559\u533a", "NGBHSQD", "\u6d77\u66d9\u533a", "NGBJDQD", "\u6c5f\u4e1c\u533a", "NGBDXKFD",
			"\u5927\u69ad\u5f00\u53d1\u533a", "NGBBCGD", "\u5317\u4ed1\u533a", "NGBYZQD", "\u911e\u5dde\u533a",
			"NGBJBQD", "\u6c5f\u5317\u533a", "NGBZHQD", "\u9547\u6d77\u533a", "WNZLCQD", "\u9e7f\u57ce\u533a\t",
			"WNZOHQD", "\u74ef\u6d77\u533a", "WNZPYXD", "\u5e73\u9633\u53bf", "WNZLWQD", "\u9f99\u6e7e\u533a",
			"WNZQITD", "\u5176\u4ed6"}, {"ZJJ", "ZJJYDQ", "\u6c38\u5b9a\u533a", "ZJJWLYQ", "\u6b66\u9675\u6e90\u533a"},
			{"ZOZ", "ZOZZOZD", "\u67a3\u5e84"},
			{"ZSO", "ZSOZSGD", "\u4e2d\u5c71", "ZSOWGSZD", "\u4e94\u6842\u5c71\u9547", "ZSOSQQD", "\u77f3\u5c90\u533a",
			"ZSODDD", "\u4e1c\u533a", "ZSOXQD", "\u897f\u533a", "ZSONQD", "\u5357\u533a", "ZSOBQD", "\u5317\u533a",
			"ZSOXLZD", "\u5c0f\u6984\u9547", "ZSOGZD", "\u53e4\u9547", "ZSOSAZD", "\u4e09\u4e61\u9547", "ZSOSJZD",
			"\u4e09\u89d2\u9547", "ZSOSXZD", "\u6c99\u6eaa\u9547", "ZSONTZD", "\u5357\u5934\u9547"},
			{"ZZU", "ZZUHTQD", "\u8377\u5858\u533a", "ZZULSQD", "\u82a6\u6dde\u533a", "ZZUSFQD", "\u77f3\u5cf0\u533a",
			"ZZUTYQD", "\u5929\u5143\u533a"}};

	// Method that returns the name corresponding to a given code by searching through cities
	public static String findRegionName(String airportCode) {
		// Default name for unknown codes
		String defaultName = "99999";

		// Get reference to cities array
		String[][] region = cities;

		// Loop through each row in the cities array
		boolean found = false; // Flag to indicate when the matching row is found
		// Rows are tried in table order and the first row whose key is a prefix of airportCode
		// wins. Row order in cities therefore decides the result whenever one key is the start of
		// another. For example, a row keyed "CH" ahead of "CHD" would capture "CHDWLQ". A null
		// airportCode throws NullPointerException, and so does a null key, because startsWith is
		// given null. An empty table returns "99999".
		for (int i = 0; i < region.length && !found; i++) {
			// Check if the code starts with the row's code
			if (airportCode.startsWith(region[i][0])) {
				// If a match is found, get the corresponding name and stop the loop
				defaultName = region[i][2];
				// Setting the flag ends the loop after this iteration, so a later row with a
				// matching prefix can never overwrite the name. This works like a break. Each
				// matched row needs at least three elements, since index 2 is read.
				found = true; // Mark that the row has been found
			}
		}

		// Return the name or the default if no match was found
		return defaultName;
	}

	/**
	 * Returns the name at index 2 of the first cities row whose key is a prefix of cityCode,
	 * otherwise fallbackName. fallbackName is handed back as it was passed, so a null fallback
	 * comes back as null. A null cityCode throws NullPointerException on the first startsWith
	 * call. With an empty cities table, the result is always fallbackName.
	 */
	public static String resolveRegionName(String fallbackName, String cityCode) {

		// "1" marks that no usable name was found
		String region = "1";

		// Loop through the "cities" list to check if the code matches
		for (String[] cityRow : cities) {  // Look through each city row
			// The match is by prefix, not equality, and the first match ends the search. A short
			// key listed early therefore shadows longer keys with the same start. For example, a
			// row keyed "CH" placed before one keyed "CHD" would take the code "CHDWLQ".
			if (cityCode.startsWith(cityRow[0])) {  // If code matches
				// Each cities row must hold at least three elements here, or an
				// ArrayIndexOutOfBoundsException is thrown. The value must not be null either,
				// because the equals call on the return line is made on it.
				region = cityRow[2];  // Get the corresponding name
				// Stopping here keeps the first prefix match, the same rule the other lookups in
				// this class follow with their found flag.
				break;  // Exit loop once we find a match
			}
		}

		// If no usable name was found, use the fallbackName
		return !region.equals("1") ? region : fallbackName;
	}

	/**
	 * Returns the value at index 3 of the first cities row whose key is a prefix of code, or
	 * "99999" when no row matches. It uses the same first-prefix-wins rule and the same default as
	 * findRegionName. Callers cannot tell an unmatched code from a row whose fourth element is
	 * "99999".
	 */
	public static String findSecondaryCode(String code) {
		// "99999" is the value returned when no row matches, including when cities is empty.
		String secondaryCode = "99999";
		// This local name hides the static regions table declared above. The search below runs
		// over cities, so editing regions has no effect on what this method returns.
		String[][] regions = cities;
		boolean found = false; // Flag to stop checking once a match is found

		// The loop condition checks the flag, so the first matching row is final and later rows
		// are never looked at.
		for (int i = 0; i < regions.length && !found; i++) { // Stops when found = true
			String[] region = regions[i];
			// A null code or a null key in column 0 throws NullPointerException here. An uppercase
			// and a lowercase code are treated as different, because startsWith compares
			// characters exactly.
			if (code.startsWith(region[0])) {
				// Matched rows need at least four elements. A shorter row that matches throws
				// ArrayIndexOutOfBoundsException rather than falling through to the default.
				secondaryCode = region[3];
				found = true; // Stops the loop after finding a match
			}
		}

		// This is either the matched row's fourth element or the "99999" default, never null
		// unless the table itself holds a null there.
		return secondaryCode;
	}

	/**
	 * Looks up code in the airports table and returns the two values stored after the key. Unlike
	 * the cities lookups, the key is taken from column 1, not column 0. The first row whose column
	 * 1 is a prefix of code wins.
	 */
	public static String[] findValuePair(String code) {
		// A new array is built on each call, so a caller can change the returned array without
		// touching the defaults used by later calls. Both defaults are the string "0.0", not
		// numbers. Callers that parse them get 0.0 for an unmatched code.
		String[] result = {"0.0", "0.0"}; // Default values

		// Get the airports array
		String[][] airportArray = airports;

		// Search for the matching airport code
		boolean found = false; // Flag to stop checking once a match is found

		for (int i = 0; i < airportArray.length && !found; i++) { // Stops when found = true
			String[] airport = airportArray[i];
			// The key is at index 1, so column 0 of an airports row plays no part in matching. A
			// null code or a null key throws NullPointerException here. Rows listed earlier take
			// precedence whenever one key is a prefix of another.
			if (code.startsWith(airport[1])) {  // If code starts with the airport code
				// Matched rows need at least four elements. A shorter matching row throws
				// ArrayIndexOutOfBoundsException instead of leaving the defaults in place.
				result[0] = airport[2];  // Set first value
				// Both slots are filled from the same row, so the pair always comes from one
				// airport entry or stays entirely at the defaults.
				result[1] = airport[3];  // Set second value
				// The flag ends the loop, so the first matching row's values are never overwritten
				// by a later match.
				found = true; // Stops the loop after finding a match
			}
		}

		// This array is never null. It holds either both defaults or both values taken from a
		// single matched row.
		return result; // Return the found values or defaults
	}
}
