/*
 * Supplies a fixed channel catalogue as three static views over the same eight channel names:
 * groups with their sources, the names alone in display order, and a map from name to hash.
 * Nothing is cached or shared, so each call allocates new collections. The three views agree only
 * because their literals match one another, so adding or renaming a channel means editing all
 * three methods.
 */
package org.zalvonor.sotv.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelRepository {
    /**
     * Builds fresh lists on every call, so callers may change them freely. Group names and their
     * order match getChannelNames. Source indexes stay within 0 to 2, the range getResolutionFlags
     * accepts.
     */
    public static List<ChannelGroup> getChannelGroups() {
        List<ChannelGroup> items = new ArrayList<ChannelGroup>();
        // Reassigned to a new list before each group, since each ChannelGroup stores the list
        // reference it was given and reusing one list would merge the groups' sources.
        List<ChannelGroup.ChannelSource> tmpItems;

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        tmpItems.add(new ChannelGroup.ChannelSource(0, "9f82a28cc927a2ed2e6424bcfb18dc3c65ad454803e82f53da2b21db0207213c"));
        tmpItems.add(new ChannelGroup.ChannelSource(1, "d36bd31f05dc9688ef5bcc16212158c5b400c5e47d889e995866ad8000603bb6"));
        tmpItems.add(new ChannelGroup.ChannelSource(2, "d4d3e0252eb9ade3a764be908c5620cb598913cbd787662262d6952d00188638"));
        // This group and the next have all three source indexes, so all three resolution flags come
        // out true.
        items.add(new ChannelGroup("中国频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        tmpItems.add(new ChannelGroup.ChannelSource(0, "3080abe4dc15376b7e6f8c9b07ee9dab0531f43d"));
        tmpItems.add(new ChannelGroup.ChannelSource(1, "bfec2d482e919194e04f1457552793c19af30991c347854cd74930e40493da3f"));
        tmpItems.add(new ChannelGroup.ChannelSource(2, "604b6aeddec42178ab397c872c22d3cdd9a0e8447b90b77f7164ffb804f0bfeb"));
        items.add(new ChannelGroup("亚太频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        // Without index 0, this group and the next two yield flags false, true, true.
        tmpItems.add(new ChannelGroup.ChannelSource(1, "b1b8de14bfd537fac85c63d51688b2188693e060b9ac0a3602cc696d"));
        tmpItems.add(new ChannelGroup.ChannelSource(2, "c8dbb895537b3c967492ae19f10ae8bf7f320fc524c0e75a003985ba"));
        items.add(new ChannelGroup("美东频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        tmpItems.add(new ChannelGroup.ChannelSource(1, "ab23d9c7abed9bdd4e7fb5ff1bae8b78c3eb53a574f31b573fb5dd3c02029728"));
        tmpItems.add(new ChannelGroup.ChannelSource(2, "4bf2d5371d44b70a95b33c81c2d271c8d852f17f6a273fb63824047705686953"));
        items.add(new ChannelGroup("美西频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        tmpItems.add(new ChannelGroup.ChannelSource(1, "5f1a03140c07021915891e6dea31d27116400f2cd6b15cbca8d328eb04d0f4e3"));
        tmpItems.add(new ChannelGroup.ChannelSource(2, "e9fcc4c7cda3add58fad0a6d5fced31bfe3aba564dd3d2310c2a114c03c7626d"));
        items.add(new ChannelGroup("旧金山频道", tmpItems));

        // From here on each group has one source, so getResolutionFlags marks a single slot.
        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        // Index 2 alone gives false, false, true, as it does for the next group too.
        tmpItems.add(new ChannelGroup.ChannelSource(2, "d00fee93b40a10616e5f1d03abd6a7606ff3dd0524132136863acb9105c5f964"));
        items.add(new ChannelGroup("加东频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        tmpItems.add(new ChannelGroup.ChannelSource(2, "c85cac67adfeddc375edb6e20a66e724adba05e0e69c4a60609621c0007b224b"));
        items.add(new ChannelGroup("加西频道", tmpItems));

        tmpItems = new ArrayList<ChannelGroup.ChannelSource>();
        // Index 1 alone gives false, true, false.
        tmpItems.add(new ChannelGroup.ChannelSource(1, "ed79f1aba53ad833ad7ef2380e70c7c9928ad915991f9005952b37af040816f8"));
        items.add(new ChannelGroup("休斯敦频道", tmpItems));


        return items;
    }

    /**
     * Same eight names in the same order as getChannelGroups, so position n here names group n
     * there; a fresh list is returned each time.
     */
    public static List<String> getChannelNames() {
        List<String> items = new ArrayList<String>();
        items.add("中国频道");
        items.add("亚太频道");
        items.add("美东频道");
        items.add("美西频道");
        items.add("旧金山频道");
        items.add("加东频道");
        items.add("加西频道");
        items.add("休斯敦频道");
        return items;
    }

    /**
     * Keys match getChannelNames, but HashMap iteration does not follow insertion order, so a
     * caller needing display order can walk getChannelNames and look each name up here. These
     * values are separate from the per-source checksums in getChannelGroups.
     */
    public static HashMap<String, String> getChannelHashes() {
        HashMap<String, String> items = new HashMap<String, String>();
        items.put("中国频道", "1046af991aff5999f0632dad15c9bfe704de0c69");
        items.put("亚太频道", "06ef5568bb1108d0fcbb9f1089ed1d7e6cefe934d1b9383514c729d20481f71c");
        items.put("美东频道", "57359809f95345bfc8128d4b17ce0d31019994b6");
        items.put("美西频道", "da4c4b924f2349150c5fd691886afafe02de5781");
        items.put("旧金山频道", "c24c791c1da630de267d3213e58fc8a70d5a468b5fb44049e1ed72a3017db468");
        items.put("加东频道", "f3c641fe6ec2ed41e61c42c90f93a4eacfb2ebaac0c755ebb4ce756c0253f0e3");
        items.put("加西频道", "6326d23fe22c483751eaa8165ab14a77d8be82787acd580d0f94565703a80488");
        items.put("休斯敦频道", "98fb6bce62be01584805cbd314225cefeb8e130a10664169e9e80c7300fdeb9f");
        return items;
    }

}
