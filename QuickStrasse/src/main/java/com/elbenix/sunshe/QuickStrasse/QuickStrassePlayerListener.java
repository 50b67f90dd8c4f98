/*
 * Moves players along paths of glass blocks (id 20) laid between wool borders (id 35): whenever a
 * player moves over such a block, the code picks the next path block in the direction they face
 * and teleports them onto it. onPlayerMove checks the block under the player with
 * hasTwoWoolNeighbors, asks findNextBlock for the standing block above the next glass, then
 * teleports directly or hands a target to a QuickStrasseEvent scheduled on the server. Per-player
 * data lives in three 201-slot arrays indexed through plugin.indexOfName, which onPlayerJoin and
 * onPlayerQuit keep up to date via addName and removeName. pathState is a single field for all
 * players, written by findNextBlock and read by onPlayerMove within the same event.
 */
package com.elbenix.sunshe.QuickStrasse;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;

public class QuickStrassePlayerListener extends PlayerListener {
    /**
     * Static, so every constructor call replaces it and all instances share the last plugin passed
     * in.
     */
    public static QuickStrasse plugin;
    
    /**
     * Per player, the key of the last glass block chosen by findNextBlock; a candidate with that
     * key is skipped, so the route does not step back onto it. Filled lazily by fillKeys and reset
     * in onPlayerMove when the player stands on glass without exactly two wool sides.
     */
    String[] lastBlockKeys = new String[201];
    /**
     * Per player, qualifying up- or down-steps seen so far; a step fires only when the count
     * reaches 2, then drops back to 0, so a slope needs two qualifying move events before the
     * jump.
     */
    int[] stepCounts = new int[201];
    /**
     * Per player, the pathState of an earlier move, compared with pathState in onPlayerMove; every
     * slot starts at 0.
     */
    int[] playerStates = new int[201];
    /**
     * Starts at 0 and keeps its last value when findNextBlock returns without a match.
     */
    int pathState = 0; //1 = normal, 2 = up, 3 = down

    /**
     * Set by fillKeys; both neighbour checks call fillKeys while this is false, so lastBlockKeys
     * has no null slot by the time findNextBlock reads it.
     */
    boolean initialized = false;
    
    public QuickStrassePlayerListener(QuickStrasse instance) {

        plugin = instance;

    }
    
    @Override
    public void onPlayerJoin(PlayerEvent event) {
        Player player = event.getPlayer();
        // Registers the name so getPlayerIndex can map this player to an array slot.
        plugin.addName(player.getName());
    }
    @Override
    public void onPlayerQuit(PlayerEvent event) {
        Player player = event.getPlayer();
        // The three arrays' slots for this player are not cleared here.
        plugin.removeName(player.getName());
    }
    
    /**
     * Works only from the block just below the from-position; nothing happens unless that block is
     * glass (id 20).
     */
    public void onPlayerMove(PlayerMoveEvent event) {
        // The player who moved
        Player player = event.getPlayer();
        if (event.getFrom().getWorld().getBlockAt(event.getFrom().getBlockX(), event.getFrom().getBlockY()-1, event.getFrom().getBlockZ()).getTypeId() == 20) {
            //Platte - normale Bewegung
            if (hasTwoWoolNeighbors(event.getFrom().getWorld().getBlockAt(event.getFrom().getBlockX(), event.getFrom().getBlockY()-1, event.getFrom().getBlockZ()), player)){
                //Teleport to next Block
                Block newblockloc = findNextBlock(event.getFrom().getWorld().getBlockAt(event.getFrom().getBlockX(), event.getFrom().getBlockY()-1, event.getFrom().getBlockZ()), player);
                
                // Centres the target on the block's x and z and keeps the player's yaw and pitch,
                // so the teleport moves the player without turning them.
                Location target = new Location(player.getWorld(), newblockloc.getX()+0.5, newblockloc.getY(), newblockloc.getZ()+0.5);
                target.setYaw(player.getLocation().getYaw());
                target.setPitch(player.getLocation().getPitch());
                
               // Every match in findNextBlock returns a block above or beside the chosen glass, so
               // equal keys mean it fell back to the block under the player and nothing is done.
               if (getBlockKey(event.getFrom().getWorld().getBlockAt(event.getFrom().getBlockX(), event.getFrom().getBlockY() - 1, event.getFrom().getBlockZ())).equalsIgnoreCase(getBlockKey(newblockloc))) {
                   //Same Platte do nothing
               } else {
                   // Id 0 at the target lets the player stand there; otherwise the code tries two
                   // blocks higher.
                   if(target.getBlock().getTypeId() == 0){
                       /*Block above new Block
                           Check if raithed Path or down Path
                       */
                       if (pathState == playerStates[getPlayerIndex(player)]) {
                           // Same state as before: a plain teleport and no state change.
                           player.teleportTo(target);
                       } else {
                           // Coming from an up-step (2) onto a level path (1): the state is stored
                           // first, and the player goes one block above target through a task
                           // scheduled with delay 0 instead of a direct teleport.
                           if (pathState == 1 && playerStates[getPlayerIndex(player)] == 2) {
                               playerStates[getPlayerIndex(player)] = pathState; //To Normal Movement
                               Location raisedTarget = new Location(player.getWorld(), newblockloc.getX()+0.5, newblockloc.getY()+1, newblockloc.getZ()+0.5);
                               raisedTarget.setYaw(player.getLocation().getYaw());
                               raisedTarget.setPitch(player.getLocation().getPitch());
                               plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new QuickStrasseEvent(player, raisedTarget), 0);
                           } else {
                               //New Platte
                                player.teleportTo(target);
                                // Any other change, e.g. 0 to 1 on the first move or 1 to 3 going
                                // down, teleports to target and stores the new state.
                                playerStates[getPlayerIndex(player)] = pathState;
                           
                           }
                       }
                   } else {
                       // The target is not id 0, so the block two above newblockloc is used, and
                       // only if it is id 0; playerStates is left unchanged on this branch.
                       Location upperTarget = new Location(player.getWorld(), newblockloc.getX()+0.5, newblockloc.getY()+2, newblockloc.getZ()+0.5);
                       upperTarget.setYaw(player.getLocation().getYaw());
                       upperTarget.setPitch(player.getLocation().getPitch());
                       if(upperTarget.getBlock().getTypeId() == 0){
                           plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new QuickStrasseEvent(player, upperTarget), 0);
                       }
                   }
               }
            } else {
                
                //Reset this player's key
                lastBlockKeys[getPlayerIndex(player)] = plugin.charCodeToText(48);
                    
    
            }
        }
    }

    /**
     * Checks only the four horizontal sides at the block's own height, using the player's world.
     * Example: wool at x+1 and x-1 gives 2 and true; wool on three sides gives false.
     */
    public boolean hasTwoWoolNeighbors(Block block, Player player) {
        //count wool on the four sides of the block; exactly two are needed
        int numWool = 0;

        World w = player.getWorld();
        int x = block.getX();
        int y = block.getY();
        int z = block.getZ();
        
            if (w.getBlockAt(x, y, z+1).getTypeId() == 35) {
                numWool++;
            }

            if (w.getBlockAt(x, y, z-1).getTypeId() == 35) {
                numWool++;
            }

            if (w.getBlockAt(x+1, y, z).getTypeId() == 35) {
                numWool++;
            }

            if (w.getBlockAt(x-1, y, z).getTypeId() == 35) {
                numWool++;
            }
        // Lazy set-up of lastBlockKeys; onPlayerMove calls this method before findNextBlock, which
        // depends on it.
        if(initialized == false){
            fillKeys();
        }
        
        if (numWool == 2) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Counts each pairing of glass on a z side with glass on an x side, from 0 to 4. Example:
     * glass at z+1 and x+1 only gives 1 and true; glass at z+1, x+1 and x-1 gives 2 and false, so
     * a fork is not a turn; glass only at z+1 and z-1 gives 0.
     */
    public boolean hasOneGlassNeighbor(Block block, Player player) {
        //count corners: glass on one z side together with glass on one x side
        int numGlass = 0;

        World w = player.getWorld();
        int x = block.getX();
        int y = block.getY();
        int z = block.getZ();

        if (w.getBlockAt(x, y, z+1).getTypeId() == 20) {
            if(w.getBlockAt(x+1, y, z).getTypeId() == 20){
                numGlass++;
            }
        }
        if (w.getBlockAt(x, y, z+1).getTypeId() == 20) {
            if(w.getBlockAt(x-1, y, z).getTypeId() == 20){
                numGlass++;
            }
        }
        if (w.getBlockAt(x, y, z-1).getTypeId() == 20) {
            if(w.getBlockAt(x+1, y, z).getTypeId() == 20){
                numGlass++;
            }
        }
        if (w.getBlockAt(x, y, z-1).getTypeId() == 20) {
            if(w.getBlockAt(x-1, y, z).getTypeId() == 20){
                numGlass++;
            }
        }

        if(initialized == false){
            fillKeys();
        }
        
        //Only one corner
        if (numGlass == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the block above the next glass of the path, where the player should stand, or the
     * given block itself when nothing qualifies. As side effects it sets pathState and this
     * player's lastBlockKeys and stepCounts slots, and may turn the view. Each facing sector
     * tries, in order, level glass straight ahead, a corner turn, then a step up and a step down.
     */
    public Block findNextBlock(Block block, Player player) {
        // Read once before any branch overwrites the slot; a null here would fail at
        // equalsIgnoreCase, so fillKeys must already have run.
        String lastId = lastBlockKeys[getPlayerIndex(player)];

        World w = player.getWorld();
        int x = block.getX();
        int y = block.getY();
        int z = block.getZ();
        
        // Reduces yaw to whole degrees from 0 to 359. Example: yaw -450.7 gives factor (int)-1.25
        // = -1 and winkel -450 + 360 = -90, then 360 - 90 = 270; yaw 725.3 gives 725 - 720 = 5.
        int factor = (int) (player.getLocation().getYaw() / 360);
        int winkel = (int) player.getLocation().getYaw();

        if(factor != 0){
            winkel = winkel-(factor*360);
        }
        
        if (winkel < 0) {
            winkel = 360-Math.abs(winkel);
        }
        
        // Sectors: above 315 or below 45 looks toward z+1, 135 to 225 toward z-1, 225 to 315
        // toward x+1, 45 to 135 toward x-1. Exactly 45, 135, 225 or 315 fall in no sector, so the
        // block comes back unchanged.
        if (winkel > 315 || winkel < 45) {
            // Level glass straight ahead that is not the last chosen block wins first, with state
            // 1.
            if (w.getBlockAt(x, y, z+1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y, z+1))) == false) {
                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z+1));
                pathState = 1; //normaler weg
                return w.getBlockAt(x, y + 1, z + 1);
            }

            // Only reached when nothing qualifies straight ahead. It teleports at once, in place,
            // to turn the view by 90 degrees; the move onto the branch follows as on a straight.
            if(hasOneGlassNeighbor(block, player)){
                //go to Neighbor
                if (w.getBlockAt(x+1, y, z).getTypeId() == 20) {
                    //left
                    Location turned = player.getLocation();
                    // x+1 is tried before x-1 and turns the view by -90, x-1 by +90; unlike the
                    // straight case, lastId is not checked for the side block.
                    turned.setYaw(player.getLocation().getYaw() - 90);
                    turned.setPitch(player.getLocation().getPitch());
                    player.teleportTo(turned);
                    lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x+1, y, z));
                    pathState = 1; //normaler weg
                    return w.getBlockAt(x+1, y + 1, z);
                } else {
                    if (w.getBlockAt(x-1, y, z).getTypeId() == 20) {
                        //right
                        Location turned = player.getLocation();
                        turned.setYaw(player.getLocation().getYaw() + 90);
                        turned.setPitch(player.getLocation().getPitch());
                        player.teleportTo(turned);
                        lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x-1, y, z));
                        pathState = 1; //normaler weg
                        return w.getBlockAt(x-1, y + 1, z);
                    }
                }
            } else {

            // Up-step: glass one ahead and one higher, with wool on both its sides at that height.
            // From glass at (0,64,0) the second qualifying event returns (0,67,2) and stores the
            // key of (0,66,2), "0662".
            if (w.getBlockAt(x, y + 1, z + 1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y+1, z+1))) == false) {
            if (w.getBlockAt(x+1, y + 1, z + 1).getTypeId() == 35 && w.getBlockAt(x-1, y + 1, z + 1).getTypeId() == 35) {
                
                // One counter serves both up- and down-steps, so one of each also reaches 2; a
                // level step or a turn leaves the count as it is.
                stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                        if (stepCounts[getPlayerIndex(player)] >= 2) {
                            stepCounts[getPlayerIndex(player)] = 0;
                            lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y + 2, z + 2));
                            pathState = 2; //hoch
                            return w.getBlockAt(x, y + 3, z + 2);
                        }
                    }
                }

            // Down-step: id 0 at the same level ahead, and glass one lower with wool on both
            // sides, counted like the up-step. From (0,64,0) the second event returns (0,63,2) and
            // stores the key of (0,62,2).
            if (w.getBlockAt(x, y, z+1).getTypeId() == 0 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y, z+1))) == false) {
            if (w.getBlockAt(x, y - 1, z+1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y-1, z+1))) == false) {
            if (w.getBlockAt(x+1, y - 1, z + 1).getTypeId() == 35 && w.getBlockAt(x-1, y - 1, z + 1).getTypeId() == 35) {
                        
                            stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                            if (stepCounts[getPlayerIndex(player)] >= 2) {
                                stepCounts[getPlayerIndex(player)] = 0;
                                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y - 2, z + 2));
                                pathState = 3; //unten
                                return w.getBlockAt(x, y - 1, z + 2);
                            }
                        }
                    }
                }
            }
        }
        // The same sequence toward z-1; here x+1 turns the view by +90 and x-1 by -90.
        if (winkel > 135 && winkel < 225) {
            if (w.getBlockAt(x, y, z-1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y, z-1))) == false) {
                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z-1));
                pathState = 1; //normaler weg
                return w.getBlockAt(x, y + 1, z - 1);
            }
            
            if(hasOneGlassNeighbor(block, player)){
                //go to Neighbor
                if (w.getBlockAt(x+1, y, z).getTypeId() == 20) {
                    //left
                    Location turned = player.getLocation();
                    turned.setYaw(player.getLocation().getYaw() + 90);
                    turned.setPitch(player.getLocation().getPitch());
                    player.teleportTo(turned);
                    lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x + 1, y, z));
                    pathState = 1; //normaler weg
                    return w.getBlockAt(x+1, y + 1, z);
                } else {
                    if (w.getBlockAt(x-1, y, z).getTypeId() == 20) {
                        //right
                        Location turned = player.getLocation();
                        turned.setYaw(player.getLocation().getYaw() - 90);
                        turned.setPitch(player.getLocation().getPitch());
                        player.teleportTo(turned);
                        lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x-1, y, z));
                        pathState = 1; //normaler weg
                        return w.getBlockAt(x-1, y + 1, z);
                    }
                }
            } else {
            // Up-step toward z-1; after the second qualifying event it returns (x, y+3, z-2).
            if (w.getBlockAt(x, y + 1, z - 1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y+1, z-1))) == false) {
            if (w.getBlockAt(x+1, y + 1, z - 1).getTypeId() == 35 && w.getBlockAt(x-1, y + 1, z - 1).getTypeId() == 35) {
                stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                        if (stepCounts[getPlayerIndex(player)] >= 2) {
                            stepCounts[getPlayerIndex(player)] = 0;
                            lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y + 2, z - 2));
                            pathState = 2; //hoch
                            return w.getBlockAt(x, y + 3, z - 2);
                        }
                    }
                }

            // Down-step toward z-1; after the second qualifying event it returns (x, y-1, z-2).
            if (w.getBlockAt(x, y, z-1).getTypeId() == 0 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y, z-1))) == false) {
            if (w.getBlockAt(x, y - 1, z-1).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x, y-1, z-1))) == false) {
            if (w.getBlockAt(x+1, y - 1, z - 1).getTypeId() == 35 && w.getBlockAt(x-1, y - 1, z - 1).getTypeId() == 35) {
        
                            stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                            if (stepCounts[getPlayerIndex(player)] >= 2) {
                                stepCounts[getPlayerIndex(player)] = 0;
                                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y - 2, z - 2));
                                pathState = 3; //unten
                                return w.getBlockAt(x, y - 1, z - 2);
                            }
                        }
                    }
                }
            }
        }
        // The same sequence along x+1; the turn checks z+1 first (+90), then z-1 (-90), and the
        // steps need wool at z+1 and z-1 of the step block.
        if (winkel > 225 && winkel < 315) {
            if (w.getBlockAt(x+1, y, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x+1, y, z))) == false) {
                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x+1, y, z));
                pathState = 1; //normaler weg
                return w.getBlockAt(x + 1, y + 1, z);
            }
            
            if(hasOneGlassNeighbor(block, player)){
                //go to Neighbor
                if (w.getBlockAt(x, y, z+1).getTypeId() == 20) {
                    //left
                    Location turned = player.getLocation();
                    turned.setYaw(player.getLocation().getYaw() + 90);
                    turned.setPitch(player.getLocation().getPitch());
                    player.teleportTo(turned);
                    lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z+1));
                    pathState = 1; //normaler weg
                    return w.getBlockAt(x, y + 1, z+1);
                } else {
                    if (w.getBlockAt(x, y, z-1).getTypeId() == 20) {
                        //right
                        Location turned = player.getLocation();
                        turned.setYaw(player.getLocation().getYaw() - 90);
                        turned.setPitch(player.getLocation().getPitch());
                        player.teleportTo(turned);
                        lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z-1));
                        pathState = 1; //normaler weg
                        return w.getBlockAt(x, y + 1, z-1);
                    }
                }
            } else {

            // Up-step toward x+1; from (0,64,0) the second qualifying event returns (2,67,0).
            if (w.getBlockAt(x+1, y + 1, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x+1, y+1, z))) == false) {
            if (w.getBlockAt(x + 1, y + 1, z + 1).getTypeId() == 35 && w.getBlockAt(x + 1, y + 1, z - 1).getTypeId() == 35) {
                stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                        if (stepCounts[getPlayerIndex(player)] >= 2) {
                            stepCounts[getPlayerIndex(player)] = 0;
                            lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x+2, y + 2, z));
                            pathState = 2; //hoch
                            return w.getBlockAt(x+2, y + 3, z);
                        }
                    }
                }

            // Down-step toward x+1; the second qualifying event returns (x+2, y-1, z).
            if (w.getBlockAt(x+1, y, z).getTypeId() == 0 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x+1, y, z))) == false) {
            if (w.getBlockAt(x+1, y - 1, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x+1, y-1, z))) == false) {
            if (w.getBlockAt(x + 1, y - 1, z + 1).getTypeId() == 35 && w.getBlockAt(x + 1, y - 1, z - 1).getTypeId() == 35) {

                            stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                            if (stepCounts[getPlayerIndex(player)] >= 2) {
                                stepCounts[getPlayerIndex(player)] = 0;
                                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x+2, y - 2, z));
                                pathState = 3; //unten
                                return w.getBlockAt(x+2, y - 1, z);
                            }
                        }
                    }
                }
            }
        }
        // The same sequence along x-1; z+1 turns the view by -90 and z-1 by +90.
        if (winkel > 45 && winkel < 135) {
            if (w.getBlockAt(x-1, y, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x-1, y, z))) == false) {
                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x-1, y, z));
                pathState = 1; //normaler weg
                return w.getBlockAt(x - 1, y + 1, z);
            }

            if(hasOneGlassNeighbor(block, player)){
                //go to Neighbor
                if (w.getBlockAt(x, y, z+1).getTypeId() == 20) {
                    //left
                    Location turned = player.getLocation();
                    turned.setYaw(player.getLocation().getYaw() - 90);
                    turned.setPitch(player.getLocation().getPitch());
                    player.teleportTo(turned);
                    lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z+1));
                    pathState = 1; //normaler weg
                    return w.getBlockAt(x, y + 1, z+1);
                } else {
                    if (w.getBlockAt(x, y, z-1).getTypeId() == 20) {
                        //right
                        Location turned = player.getLocation();
                        turned.setYaw(player.getLocation().getYaw() + 90);
                        turned.setPitch(player.getLocation().getPitch());
                        player.teleportTo(turned);
                        lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x, y, z-1));
                        pathState = 1; //normaler weg
                        return w.getBlockAt(x, y + 1, z-1);
                    }
                }
            } else {
            // Up-step toward x-1; the second qualifying event returns (x-2, y+3, z).
            if (w.getBlockAt(x-1, y + 1, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x-1, y+1, z))) == false) {
            if (w.getBlockAt(x-1, y + 1, z + 1).getTypeId() == 35 && w.getBlockAt(x-1, y + 1, z - 1).getTypeId() == 35) {
                stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                        if (stepCounts[getPlayerIndex(player)] >= 2) {
                            stepCounts[getPlayerIndex(player)] = 0;
                            lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x-2, y + 2, z));
                            pathState = 2; //hoch
                            return w.getBlockAt(x-2, y + 3, z);
                        }
                    }
                }

            // Down-step toward x-1; the second qualifying event returns (x-2, y-1, z).
            if (w.getBlockAt(x-1, y, z).getTypeId() == 0 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x-1, y, z))) == false) {
            if (w.getBlockAt(x-1, y - 1, z).getTypeId() == 20 && lastId.equalsIgnoreCase(getBlockKey(w.getBlockAt(x-1, y-1, z))) == false) {
            if (w.getBlockAt(x-1, y - 1, z + 1).getTypeId() == 35 && w.getBlockAt(x-1, y - 1, z - 1).getTypeId() == 35) {
                        stepCounts[getPlayerIndex(player)] = (stepCounts[getPlayerIndex(player)] + 1);
                    
                            if (stepCounts[getPlayerIndex(player)] >= 2) {
                                stepCounts[getPlayerIndex(player)] = 0;
                                lastBlockKeys[getPlayerIndex(player)] = getBlockKey(w.getBlockAt(x-2, y - 2, z));
                                pathState = 3; //unten
                                return w.getBlockAt(x-2, y - 1, z);
                            }
                        }
                    }
                }
            }
        }
        // Reached when no sector matched or no check in the matching sector succeeded, including a
        // counted step still below 2; pathState then keeps its earlier value.
        return block;
    }
    
    /**
     * This index is used for all three arrays, whose valid slots run from 0 to 200.
     */
    public int getPlayerIndex(Player player) {
        return plugin.indexOfName(player.getName());
    }
    
    public String getBlockKey(Block block)
    {
        // Concatenates the three coordinates with no separator, e.g. (10, 64, -5) gives "1064-5";
        // the code only compares keys with equalsIgnoreCase.
        return "" + block.getX() + block.getY() + block.getZ();
    }
    
    /**
     * Writes the same value into all 201 slots that onPlayerMove uses when it resets a player's
     * key; 200 is the last index because the arrays have length 201.
     */
    public void fillKeys()
    {
        for (int i = 0; i <= 200; i++) 
        {
            lastBlockKeys[i] = plugin.charCodeToText(48);
        }
        initialized = true;
    }
}
