/*
 * Turns the team's match, training and season entities into display-ready statistics maps. One
 * path reads a single match: it counts one kind of action per player, buckets the action minutes
 * into halves and quarters, and averages them for each side. The two season paths read the team
 * from the shared AccountManager instance. For the season whose id matches, they tally training
 * attendance per trainer value, or match results plus each player's appearances and minutes. Names
 * or ids are deduplicated in first-seen order and player rows are sorted by count, descending.
 * Summary counters are returned as Strings, and nothing is kept between calls.
 */
package backyard.de.Utilities;

import android.app.Activity;

import backyard.de.Entities.MatchAction;
import backyard.de.Entities.MatchExchange;
import backyard.de.Entities.MatchFormations;
import backyard.de.Entities.Matches;
import backyard.de.Entities.Season;
import backyard.de.Entities.TeilnahmeTrainings;
import backyard.de.Entities.Trainings;
import backyard.de.afcoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Statistics {

    /**
     * Splits the actions of the given match whose infoart matches into own and opponent lists,
     * using isGegner == 1. It then derives per-player counts, minute buckets and mean minutes from
     * them. Each action's own mMatch supplies the game length used for bucketing, not matchobject
     * itself.
     */
    public static HashMap<String, Object> getInfoProSaisonWithInfo(int infoart, Matches matchobject){

        HashMap<String, Object> rObject = new HashMap<>();
        ArrayList<MatchAction> ActionProInfo = new ArrayList<>();
        ArrayList<MatchAction> ActionProInfoGegner = new ArrayList<>();
        ArrayList<String> playeridlist = new ArrayList<>();
        ArrayList<String> uniqueplayeridlist= new ArrayList<>();

        // Ends up equal to the size of the own-side list and is returned as "count".
        int count = 0;

        for (MatchAction ma: matchobject.mMatchActionList) {
          if(Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.infoart)) == infoart){
              if(Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.isGegner)) == 1) {
                  ActionProInfoGegner.add(ma);
              }else{
                  ActionProInfo.add(ma);
                  // The player id is added even when it is null, so a null can reach the unique
                  // list below.
                  playeridlist.add(ma.getAttribute(MatchAction.MatchActionAttributes.VirtualPlayer_idVirtualPlayer));
                  count++;
              }
          }
        }

        // Keeps first-seen order, which becomes the tie order after the stable sort below.
        for (String playerid: playeridlist)
        {
            if(!uniqueplayeridlist.contains(playerid))
                uniqueplayeridlist.add(playerid);

        }

        ArrayList<HashMap<String, String>> InfoArr = new ArrayList<>();

        for (int i=0;i<uniqueplayeridlist.size();i++) {
            String playerID = uniqueplayeridlist.get(i);

            int playercount = 0;
            // Recounts this id across the own actions. An action without a player id is never
            // counted, and equalsIgnoreCase(null) is false, so a null id in the unique list ends
            // with count 0.
            for (MatchAction ma: ActionProInfo) {
                if(ma.getAttribute(MatchAction.MatchActionAttributes.VirtualPlayer_idVirtualPlayer) != null )
                    if(ma.getAttribute(MatchAction.MatchActionAttributes.VirtualPlayer_idVirtualPlayer).equalsIgnoreCase(playerID)) playercount++;

            }

            HashMap<String, String> playerObject = new HashMap<>();
            playerObject.put("id", playerID);
            playerObject.put("count", Integer.toString(playercount));
             InfoArr.add(playerObject);
        }



        // Sorts descending by count. Collections.sort is stable, so players with equal counts keep
        // the order in which their first action appeared.
        Collections.sort(InfoArr, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                if(Utilities.parseInt(a.get("count")) > Utilities.parseInt(b.get("count"))) { return -1; }
                else if(Utilities.parseInt(a.get("count")) < Utilities.parseInt(b.get("count"))) { return 1;}
                else{return 0;}
            }
        });

        //--- Minuten

         int MinuteCount = 0;
         int TorSeite1 = 0;
         int TorSeite2 = 0;

        // These buckets subdivide the two halves: late first half, early second half, and beyond
        // that.
        int TorSeite1Viertel = 0;
        int TorSeite2Viertel = 0;
        int TorSeite4Viertel = 0;

        for (MatchAction ma: ActionProInfo) {
        int matchvie = 0;
        int matchmax = 0;
        int matchtermin = 0;
        int mid = 0;

        // Worked example with spielzeit 45: matchvie = round(22.5) = 23, matchmax = 45 + 23 = 68,
        // mid = 23, matchtermin = 45. These are the same values the else branch uses as defaults.
        if(ma.mMatch != null) {
            matchvie = Math.round(Utilities.parseInt(ma.mMatch.getAttribute(Matches.MatchesAttributes.spielzeit)) / 2.0F);
            matchmax = Utilities.parseInt(ma.mMatch.getAttribute(Matches.MatchesAttributes.spielzeit)) + matchvie;
            matchtermin = Utilities.parseInt(ma.mMatch.getAttribute(Matches.MatchesAttributes.spielzeit));
            mid  =  Math.round(matchtermin / 2.0F);

        }else{
            //default
            matchmax = 68;
            mid = 23;
            matchtermin = 45;

        }

        int spielminute = Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.spielminute));
        MinuteCount+=spielminute;

        // With those values, minute 10 counts only for the first half, and minute 30 also for
        // Tor1Viertel because 30 > 23. Minute 50 counts for the second half and Tor2Viertel, and
        // minute 80 for Tor4Viertel. Minute 45 still belongs to the first half.
        if(spielminute <= matchtermin){
            TorSeite1++;
            if(spielminute > mid){
                TorSeite1Viertel++;
            }

        }else{
            TorSeite2++;

            if(spielminute <= matchmax){
                TorSeite2Viertel++;
            }else{
                TorSeite4Viertel++;
            }

        }
    }

        // The float cast avoids integer division before the floor: minutes 10, 20 and 25 give 55 /
        // 3 = 18.33, stored as 18. With no own actions, 0f / 0 is NaN, and casting NaN to int
        // gives 0, so no exception is thrown.
        int durcminuteint = (int) Math.floor((float) MinuteCount /ActionProInfo.size());


        int TorSeite1Gegner = 0;
        int TorSeite2Gegner = 0;
        int GegnerMinuteCount = 0;

        // Opponent actions are split only at the end of the first half, using 45 when the action
        // has no match. They get no quarter buckets.
        for (MatchAction ma: ActionProInfoGegner) {


            int matchtermin = 0;
            if (ma.mMatch != null) {

                matchtermin = Utilities.parseInt(ma.mMatch.getAttribute(Matches.MatchesAttributes.spielzeit));
            } else {
                //default
                matchtermin = 45;
            }

            int spielminute = Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.spielminute));
            GegnerMinuteCount += spielminute;

            if (spielminute <= matchtermin) {
                TorSeite1Gegner++;
            } else {
                TorSeite2Gegner++;
            }
        }

        // Same averaging as above, including the result 0 for an empty list.
        int durcminuteintGegner = (int) Math.floor((float) GegnerMinuteCount /ActionProInfoGegner.size());

        // Every value is a String except "Infoarray", a list of maps holding String "id" and
        // "count".
        rObject.put("Infoarray", InfoArr);
        rObject.put("DurchschnittMinute",Integer.toString(durcminuteint));
        rObject.put("Tor1Halbzeit",Integer.toString(TorSeite1));
        rObject.put("Tor2Halbzeit",Integer.toString(TorSeite2));

        rObject.put("Tor1Viertel",Integer.toString(TorSeite1Viertel));
        rObject.put("Tor2Viertel",Integer.toString(TorSeite2Viertel));
        rObject.put("Tor4Viertel",Integer.toString(TorSeite4Viertel));


        rObject.put("DurchschnittMinuteGegner",Integer.toString(durcminuteintGegner));
        rObject.put("Tor1HalbzeitGegner",Integer.toString(TorSeite1Gegner));
        rObject.put("Tor2HalbzeitGegner",Integer.toString(TorSeite2Gegner));

        rObject.put("infoart",Integer.toString(infoart));
        rObject.put("count",Integer.toString(count));

        return rObject;

    }

    /**
     * For the season whose id equals saisonid, groups training participants by their
     * teilnahme_enum_trainer value from 0 to 6 and counts the trainings each name attended. A
     * month from 1 to 12 selects by month of year. Month 0 never matches Joda's getMonthOfYear,
     * which runs from 1 to 12, so it instead selects every training dated before now.
     */
    public static ArrayList<HashMap<String, Object>> getTrainingsForSaisonForMonth(int month, Activity activi, int saisonid){

        ArrayList<HashMap<String, Object>> rArray = new ArrayList<>();

        // Without a loaded team the result is an empty list.
        if(AccountManager.sharedInstance().mTeamObject == null)return rArray;

        for (Season s: AccountManager.sharedInstance().mTeamObject.mSeasonList) {
            HashMap<String, Object> rObject = new HashMap<>();

            // Only a matching season adds its map to the result; maps built for other seasons are
            // dropped. Several seasons with the same id would each add one.
            if(s.getEntityIDInt() == saisonid){
                int tarianingscountgpros = 0;
            // The training counter is reset on each pass, but the training filter does not depend
            // on trainerid, so every pass ends with the same count. The last one is stored under
            // "Count".
            for (int trainerid = 0; trainerid < 7; trainerid++) {
                ArrayList<String> trainerPlayername = new ArrayList<>();
                tarianingscountgpros = 0;
                for (Trainings matda: s.mTrainingsList) {

                    org.joda.time.DateTime jdatime = DateUtils.getDateTime(matda.getAttribute(Trainings.TrainingsAttributes.datum));
                    // Because of the short-circuit, Long.parseLong runs only when the month does
                    // not match, which means only when month is 0. It compares datum as epoch
                    // seconds with the clock divided by 1000.
                    if(jdatime.getMonthOfYear() == month || (month == 0 &&  (Long.parseLong(matda.getAttribute(Trainings.TrainingsAttributes.datum)) < ((long) System.currentTimeMillis() / 1000)))){

                        tarianingscountgpros++;//Training count

                        if(matda.mTeilnahmeTrainingsList != null){

                            for (TeilnahmeTrainings tt: matda.mTeilnahmeTrainingsList) {

                                // Entries without a player id are skipped. A name is appended once
                                // per qualifying training for this trainer value, so its repeats
                                // become its count.
                                if(tt.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer) != null) {

                                   if(Utilities.parseInt(tt.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.teilnahme_enum_trainer)) == trainerid){
                                       trainerPlayername.add(AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(tt.getAttribute(TeilnahmeTrainings.TeilnahmeTrainingsAttributes.VirtualPlayer_idVirtualPlayer))));
                                   }

                                }

                            }

                        }

                    }
                }

                // Deduplicates names in first-seen order; Collections.frequency below then gives
                // the number of trainings for each name.
                ArrayList<String> uniquePlayernamelist = new ArrayList<>();

                for (String playername: trainerPlayername)
                {
                    if(!uniquePlayernamelist.contains(playername))
                        uniquePlayernamelist.add(playername);

                }


                ArrayList<HashMap<String, String>> PlayerArr = new ArrayList<>();

                for (int i = 0;i<uniquePlayernamelist.size();i++){

                    String playername = uniquePlayernamelist.get(i);

                    HashMap<String, String> playerinobject = new HashMap<>();
                    playerinobject.put("name",playername);

                    playerinobject.put("count",Integer.toString(Collections.frequency(trainerPlayername,playername)));
                    PlayerArr.add(playerinobject);

                }

                // Descending by count, and stable, so ties keep first-seen order.
                Collections.sort(PlayerArr, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        if(Utilities.parseInt(a.get("count")) > Utilities.parseInt(b.get("count"))) { return -1; }
                        else if(Utilities.parseInt(a.get("count")) < Utilities.parseInt(b.get("count"))) { return 1;}
                        else{return 0;}
                    }
                });


                // Produces the keys "SpielerArr0" through "SpielerArr6".
                rObject.put("SpielerArr"+Integer.toString(trainerid),PlayerArr);

           }
                // The count covers all qualifying trainings, whether or not anyone attended them.
                // CountName comes from a string resource of the passed Activity.
                rObject.put("Count",Integer.toString(tarianingscountgpros));
                rObject.put("CountName",activi.getResources().getString(R.string.trainings_gesamt));
                rObject.put("SaisonName",s.getAttribute(Season.SeasonAttributes.ATTRIBUTES_name));

                rArray.add(rObject);
       }


    }
        return rArray;
        }

    /**
     * For the season matching saisonid, tallies results of started matches whose art equals
     * Spielart, or of every art when Spielart is -1. It also totals each player's appearances and
     * minutes from formations and exchanges. Names from getPlayerNames2 with no counted appearance
     * are appended with zero minutes and a count of 0.
     */
    public static ArrayList<HashMap<String, Object>> getSpieleinsaetzeProSaisonWithSpielart(int Spielart, Activity activi, int saisonid){

        ArrayList<HashMap<String, Object>> rArray = new ArrayList<>();

        for (Season s: AccountManager.sharedInstance().mTeamObject.mSeasonList) {
            // Created for each season, but added to the result only for the matching one.
            HashMap<String, Object> rObject = new HashMap<>();

            int gewonnen = 0;
            int verloren = 0;
            int unentschieden = 0;
            int kampflosgewonnen = 0;
            int kampflosverloren = 0;

            if(s.getEntityIDInt() == saisonid) {

            ArrayList<String> einsatzPlayername = new ArrayList<>();
            ArrayList<HashMap<String, Object>> PlayerUnEinsArr = new ArrayList<>();
            ArrayList<String> playerNames = new ArrayList<>();
            // Removals below change only this new list. remove drops the first equal name and does
            // nothing for an absent one.
            playerNames.addAll(AccountManager.sharedInstance().getPlayerNames2());

            int macount = 0;

        for (Matches matda: s.mMatchesList) {

            // Matches that start after now, in epoch seconds, are skipped entirely and do not
            // count toward any total.
            if(Long.parseLong(matda.getAttribute(Matches.MatchesAttributes.spielbeginn)) <= ((long) System.currentTimeMillis() / 1000)){
                if(Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.art)) == Spielart || Spielart == -1){//Spielart

                    Integer Heimscore =  Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.heimscore));
                    Integer Gastscore =  Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.gastscore));
                    Integer Kampflos =  Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.kampflos));

                    // When heimspiel is 1 the own score is heimscore; otherwise the roles swap.
                    // Equal scores count as a draw only when neither is -1, so a -1:-1 match adds
                    // to none of the three counters.
                    if(Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.heimspiel)) == 1){

                        if(Heimscore > Gastscore) gewonnen++;
                        else if(Heimscore < Gastscore) verloren++;
                        else if(Heimscore == Gastscore && Heimscore != -1 && Gastscore != -1) unentschieden++;

                    }else{

                        if(Heimscore > Gastscore) verloren++;
                        else if(Heimscore < Gastscore) gewonnen++;
                        else if(Heimscore == Gastscore && Heimscore != -1 && Gastscore != -1) unentschieden++;

                    }
                // These counters are kept separately from, and in addition to, any win or loss
                // derived from the scores.
                if(Kampflos == 2){
                    kampflosgewonnen++;
                }else if(Kampflos == 1){
                    kampflosverloren++;
                }

                // Counts every started match of the selected art, whether or not a result was
                // recorded.
                macount++;//Spiel count
            Integer anzahlFalsspieler = Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.anzahlFeldspieler));

            ArrayList<MatchExchange> ArrME = new ArrayList<>();
            ArrME.addAll(matda.mMatchExchangeList);

            // Sorts a copy by MatchExchange's natural ordering, so the match's own list keeps its
            // order. The running totals below rely on this order, since an out that follows an in
            // subtracts from minutes already credited.
            Collections.sort(ArrME);//Sort Auswechselungen

            for (MatchFormations mf: matda.mMatchFormationsList) {//Spielerformation

                if(mf.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer) == null) continue;

                    String PlayerName = AccountManager.sharedInstance().getPlayerName(Utilities.parseInt(mf.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer)));
                    int spielerid = Utilities.parseInt(mf.getAttribute(MatchFormations.MatchFormationsAttributes.VirtualPlayer_idVirtualPlayer));

                    Integer MinutePlayer = 0;
                    // Full playing time is twice spielzeit, for example 45 gives 90. It is reset
                    // for each formation row because it is declared inside the loop.
                    Integer MatchMinute = Utilities.parseInt(matda.getAttribute(Matches.MatchesAttributes.spielzeit)) * 2;//Spielzeit

                    if(ArrME.size() > 0){//Hat auswechsel

                     boolean auswechselungen = false;
                     int MinutenGemeldet = 0;

                     for (MatchExchange ME: ArrME) {

                         int spielerauswechselnid = Utilities.parseInt(ME.getAttribute(MatchExchange.MatchExchangeAttributes.VirtualPlayer_idVirtualPlayer));
                         int spielerreinwechselnid = Utilities.parseInt(ME.getAttribute(MatchExchange.MatchExchangeAttributes.VirtualPlayer_idVirtualPlayer1));

                         boolean gewechselt = false;

                         // Coming in at minute 30 with a length of 90 credits 90 - 30 = 60
                         // minutes.
                         if(spielerreinwechselnid == spielerid){//eingewechselt: Minuten bis Spielende

                             gewechselt = true;

                             MinutePlayer += (MatchMinute - Utilities.parseInt(ME.getAttribute(MatchExchange.MatchExchangeAttributes.spielminute)));

                         }else if(spielerauswechselnid == spielerid){//ausgewechselt

                             gewechselt = true;
                             // If nothing has been credited yet, the player is treated as a
                             // starter and the exchange minute is their time on the field, for
                             // example going out at 55 gives 55. After coming in at 30 and going
                             // out at 70, the result is 60 - (90 - 70) = 40, the span from minute
                             // 30 to 70.
                             if(MinutePlayer == 0){
                                 //von Beginn an gespielt
                                 MinutePlayer = Utilities.parseInt(ME.getAttribute(MatchExchange.MatchExchangeAttributes.spielminute));
                             }else{
                                 //vorher eingewechselt
                                 MinutePlayer = MinutePlayer - (MatchMinute - Utilities.parseInt(ME.getAttribute(MatchExchange.MatchExchangeAttributes.spielminute)));
                             }

                         }

                         //Eintrag je betroffener Auswechselung
                         if(gewechselt){
                             auswechselungen = true;

                             einsatzPlayername.add(PlayerName);


                             HashMap<String, Object> einsPlayerObject = new HashMap<>();
                             einsPlayerObject.put("name",PlayerName);
                             // One entry is added per affected exchange, holding the minutes added
                             // since the previous entry. Each entry also adds one to the player's appearance
                             // count through einsatzPlayername.
                             einsPlayerObject.put("minuten",MinutePlayer - MinutenGemeldet);
                             // Continuing the example, the in entry records 60 and the out entry
                             // 40 - 60 = -20, so the per-name sum below comes to 40 for this
                             // match.
                             MinutenGemeldet = MinutePlayer;
                             PlayerUnEinsArr.add(einsPlayerObject);

                             // Removing the name marks the player as having played, so they get no
                             // zero row at the end.
                             playerNames.remove(PlayerName);
                         }

                     }

                         // No exchange in this match involved the player, so only a starting
                         // position earns an entry, as in the branch for matches without
                         // exchanges.
                         if(!auswechselungen){

                             int MinuteWanExchange = Utilities.parseInt(mf.getAttribute(MatchFormations.MatchFormationsAttributes.position));//Wann ausgewechselt und auswechselzeit finden
                             // Positions below the number of field players count as starting
                             // positions: with 7, positions 0 to 6 qualify. Higher positions get
                             // no entry.
                             if(MinuteWanExchange < anzahlFalsspieler){

                                 // The first action by this player with infoart 5 or 6 cuts their
                                 // minutes to that action's minute. Without one, they keep the
                                 // full MatchMinute.
                                 for (MatchAction ma: matda.mMatchActionList) {

                                     if(Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.VirtualPlayer_idVirtualPlayer)) == spielerid){

                                         if(Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.infoart)) == 5 || Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.infoart)) == 6){

                                             MatchMinute = Utilities.parseInt(ma.getAttribute(MatchAction.MatchActionAttributes.spielminute));
                                             break;
                                         }

                                     }

                                 }

                                 einsatzPlayername.add(PlayerName);

                                 HashMap<String, Object> einsPlayerObject = new HashMap<>();

                                 einsPlayerObject.put("name",PlayerName);
                                 einsPlayerObject.put("minuten",MatchMinute);
                                 PlayerUnEinsArr.add(einsPlayerObject);
                                 playerNames.remove(PlayerName);
                             }
                         }

                    }else{//ohne auswechselung

                        // With no exchanges in the match, each starter gets the full MatchMinute.
                        // This branch does not look at actions with infoart 5 or 6.
                        int MinuteWanExchange = Utilities.parseInt(mf.getAttribute(MatchFormations.MatchFormationsAttributes.position));//Wann ausgewechselt und auswechselzeit finden

                        if(MinuteWanExchange < anzahlFalsspieler) {

                            einsatzPlayername.add(PlayerName);


                            HashMap<String, Object> einsPlayerObject = new HashMap<>();
                            einsPlayerObject.put("name",PlayerName);
                            einsPlayerObject.put("minuten",MatchMinute);
                            PlayerUnEinsArr.add(einsPlayerObject);

                            playerNames.remove(PlayerName);
                        }

                    }

                }//Spielerformation
            }//if spielart
         }//if spiel vergangen
        }// Alle Spiele

            ArrayList<String> uniquePlayernamelist = new ArrayList<>();

            ArrayList<HashMap<String, Object>> PlayerEinsUniqueArr = new ArrayList<>();

            // Merges entries by name. The first map seen for a name becomes the running total and
            // is changed in place, so minutes 60, -20 and 90 from two matches sum to 130.
            for (HashMap<String, Object> playerMinuten : PlayerUnEinsArr){

                String playername = (String) playerMinuten.get("name");
                if(uniquePlayernamelist.contains(playername)){
                    Integer playerminutcount = (Integer)playerMinuten.get("minuten");
                    //erhöhen
                    for (HashMap<String, Object> playerUniqueMinuten : PlayerEinsUniqueArr) {

                        if(playerMinuten.get("name").equals(playerUniqueMinuten.get("name"))){

                            int suumeminuten = (Integer) playerUniqueMinuten.get("minuten");
                            suumeminuten += playerminutcount;

                            playerUniqueMinuten.put("minuten",suumeminuten);

                            break;
                        }
                    }
                }else{
                    uniquePlayernamelist.add((String) playerMinuten.get("name"));

                    PlayerEinsUniqueArr.add(playerMinuten);
                }

            }

            ArrayList<HashMap<String, Object>> PlayerArr = new ArrayList<>();

            for (HashMap<String, Object> playerMinuten: PlayerEinsUniqueArr){//Alle Spieler mit einsatz

                String playername = (String) playerMinuten.get("name");

                HashMap<String, Object> spielerinobject = new HashMap<>();//spielerobject
                spielerinobject.put("name",playername);
                spielerinobject.put("minuten",playerMinuten.get("minuten"));

                // The count is the number of entries made for that name: one per started match
                // without an exchange involving them, plus one per exchange involving them.
                spielerinobject.put("count",Collections.frequency(einsatzPlayername,playername));
                PlayerArr.add(spielerinobject);
            }


            // Names still in this list had no entry in any counted match.
            for (String name : playerNames){
                //spieler ohne einsatz

                HashMap<String, Object> spielerinobject = new HashMap<>();//spielerobject
                spielerinobject.put("name",name);
                spielerinobject.put("minuten",0);
                spielerinobject.put("count",0);
                PlayerArr.add(spielerinobject);
            }

                // Two stable sorts, first by minutes and then by count, give a final order of
                // count descending with ties ordered by minutes descending. For example, C (count
                // 4, 50 min), B (3, 120) and A (3, 100) end up in that order.
                Collections.sort(PlayerArr, new Comparator<HashMap<String, Object>>() {
                    @Override
                    public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                        if((Integer)a.get("minuten") > (Integer)b.get("minuten")) { return -1; }
                        else if((Integer)a.get("minuten") < (Integer)b.get("minuten")) { return 1;}
                        else{return 0;}
                    }
                });

                Collections.sort(PlayerArr, new Comparator<HashMap<String, Object>>() {
                    @Override
                    public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                        if((Integer)a.get("count") > (Integer)b.get("count")) { return -1; }
                        else if((Integer)a.get("count") < (Integer)b.get("count")) { return 1;}
                        else{return 0;}
                    }
                });



            // The player rows hold Integer "minuten" and "count", while the season counters are
            // stored as Strings.
            rObject.put("SpielerArr",PlayerArr);
            rObject.put("Count",Integer.toString(macount));
            rObject.put("CountName",activi.getResources().getString(R.string.spiele_gesamt));
            rObject.put("SaisonName",s.getAttribute(Season.SeasonAttributes.ATTRIBUTES_name));

            rObject.put("gewonnen",Integer.toString(gewonnen));
            rObject.put("verloren",Integer.toString(verloren));
            rObject.put("unentschieden",Integer.toString(unentschieden));
            rObject.put("kampflosgewonnen",Integer.toString(kampflosgewonnen));
            rObject.put("kampflosverloren",Integer.toString(kampflosverloren));

            rArray.add(rObject);

        }
        }


        return rArray;

    }


}
