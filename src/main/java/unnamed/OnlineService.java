/*
 * Runs one network or score request on its own thread and keeps shared online state in static
 * fields. init reads the app properties to decide the operator setup, then loads the stored player
 * name and creates both score tables; it must run before the other calls that use them. The
 * constructor stores the request and locks menu input; run dispatches on the request code and
 * unlocks input afterwards. Each request reports its outcome through resultCode and
 * MenuScreen.showMessage, or through a GameController stage change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class OnlineService extends Thread
{
    public static boolean isOperatorBuild = false;

    /**
     * 1, 2 or 3 for the three known community values; 0 when the properties did not match.
     */
    public static int operatorCode = 0;

    public static StringBuffer playerName = null;
    public static boolean guestMode = false;

    public static int resultCode = 0;
    public static ScoreTable topScoreTable;
    public static ScoreTable ownScoreTable;
    private int requestType;
    private String username;
    private String password;
    private int requestArg;

    public static final void init(MIDlet midlet)
    {
        String deployed = midlet.getAppProperty("UNITYDEPLOYED");
        String community = midlet.getAppProperty("OPERATORCOMMUNITY");

        int deployedCount = 0;
        if (deployed != null) {
            try {
                // An unparseable value leaves the count at 0, which skips the operator setup
                // entirely.
                deployedCount = Integer.parseInt(deployed);
            }
            catch (NumberFormatException e) {
            }
        }
        if ((deployedCount > 0) && (community != null)) {
            if (community.equals("SPR")) {
                isOperatorBuild = true;

                operatorCode = 1;
            } else if (community.equals("CNG")) {
                isOperatorBuild = true;

                operatorCode = 2;
            } else if (community.equals("IPC")) {
                isOperatorBuild = true;

                operatorCode = 3;
            }
            if (isOperatorBuild) NetworkHelper.init(midlet);
        }

        // A null result leaves needsName true, so the caller must ask for a name or fall back to
        // useGuestName.
        playerName = GameCanvas.loadPcsName();
        topScoreTable = new ScoreTable();
        ownScoreTable = new ScoreTable();
    }

    public static final boolean needsName()
    {
        return playerName == null;
    }

    public static void useGuestName() {
        playerName = new StringBuffer();
        playerName.append("guest");
        guestMode = true;
    }

    /**
     * Saves the name to storage and leaves guest mode.
     */
    private static void setPlayerName(StringBuffer name) { playerName = name;
        GameCanvas.savePcsName(playerName);
        guestMode = false; }

    public OnlineService(int requestType, String username, String password, int requestArg)
    {
        this.requestType = requestType;
        this.username = username;
        this.password = password;
        this.requestArg = requestArg;
        // Cleared again at the end of run, after the request has shown its result.
        GameController.inputLocked = true;
        System.out.println("Connect");
    }

    public final void run() {
        GameCanvas.wasTimerActive = false;
        // An unknown request code does nothing except unlock input.
        switch (this.requestType)
        {
            case 18:
                submitResult(this.requestArg);
                break;
            case 13:
                lookupNickname();
                break;
            case 14:
                registerAccount(this.username, this.password);
                break;
            case 19:
                loadRecords();
                break;
            case 11:
                rateGame(this.requestArg);
                break;
            case 12:
                recommendGames();
        }

        GameController.inputLocked = false;
    }

    /**
     * Sends the command and rating and reads one int reply. Result handling sits in finally, so it
     * runs after failures too: a reply of 0 or less, or any exception (i stays 0), shows message
     * 206. A positive reply fills token buffer 5 with the rated text and loads stage 23.
     */
    private static void rateGame(int rating) {
        HttpConnection connection = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        int i = 0;
        try {
            connection = NetworkHelper.openConnection();

            output = NetworkHelper.openOutput(connection, 1);

            output.writeUTF("M7RateGame");
            output.writeInt(rating);

            input = NetworkHelper.openInput(connection);

            i = input.readInt();
        } catch (Exception e) {
        } finally {
            NetworkHelper.closeAll(input, output, connection);

            if (i <= 0) {
                resultCode = 206;

                MenuScreen.showMessage(GameController.communityStage, 2);
            } else {
                GameController.state = 4;
                GameCanvas.font.tokenBuffers[5].setLength(0);
                GameCanvas.font.tokenBuffers[5].append(TextRenderer.getString(GameController.ratedTextId));
                GameController.loadStage(23);
            }
        }
    }

    /**
     * The reply is a status int; when positive, a count and that many strings follow, which are
     * read and discarded.
     */
    private static void recommendGames() {
        HttpConnection connection = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        int i = 0;
        try {
            connection = NetworkHelper.openConnection();

            output = NetworkHelper.openOutput(connection, 1);

            output.writeUTF("M7RecommendGame");

            input = NetworkHelper.openInput(connection);

            i = input.readInt();
            if (i > 0) {
                int j = input.readInt();
                for (int k = 0; k < j; k++) {
                    input.readUTF();
                }
            }
        } catch (Exception e) {
            // Also covers a failure after a positive status, so a partly read reply still counts
            // as failure (199).
            i = 0;
        } finally {
            NetworkHelper.closeAll(input, output, connection);

            if (i > 0) {
                resultCode = 200;
            } else {
                resultCode = 199;
            }
            MenuScreen.showMessage(GameController.communityStage, 1);
        }
    }

    /**
     * A positive lookup result stores the nickname and loads stage 17. A result of 0 switches to
     * guest mode and shows message 198. A result of -40 loads stage 18, and any other value
     * returns without changing anything.
     */
    private static void lookupNickname() {
        StringBuffer nickname = new StringBuffer();
        int i = HighScoreClient.lookupUserProp("nickname", nickname);
        int j;
        if (i > 0) {
            setPlayerName(nickname);
            GameController.state = 4;
            j = 17;
        } else {
            if (i == 0) {
                useGuestName();
                resultCode = 198;

                MenuScreen.showMessage(GameController.getLayoutId(), 0);
                return;
            }
            if (i != -40) {
                return;
            }
            GameController.state = 4;
            j = 18;
        }
        GameController.loadStage(j);
    }

    private static void registerAccount(String name, String pass) {
        HttpConnection connection = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        // Starts at -1, so an exception before the reply is read falls to the default branch and
        // switches to guest mode.
        int i = -1;
        try {
            connection = NetworkHelper.openConnection();

            output = NetworkHelper.openOutput(connection, 1);

            output.writeUTF("M7Register");

            output.writeUTF(name);
            // Operator 3 registers with the name only, without a password.
            if (operatorCode != 3) output.writeUTF(pass);

            input = NetworkHelper.openInput(connection);

            i = input.readInt();
        } catch (Exception e) {
        }
        finally {
            NetworkHelper.closeAll(input, output, connection);

            if (i >= 0) {
                setPlayerName(new StringBuffer(name));
                // resultCode changes only for operator codes 1 to 3; otherwise the previous value
                // stays.
                switch (operatorCode)
                {
                    case 1:
                        resultCode = 205;

                        break;
                    case 2:
                        resultCode = 246;

                        break;
                    case 3:
                        resultCode = 237;
                }

                MenuScreen.showMessage(GameController.getLayoutId(), 0);
                GameCanvas.savePcsName(GameController.nameInput);
            } else {
                // Server codes -1000 to -1003 map to messages 201 to 204, all shown on layout 24.
                int level;
                switch (i) {
                    case -1003:
                        resultCode = 204;
                        level = 24;
                        break;
                    case -1002:
                        resultCode = 203;
                        level = 24;
                        break;
                    case -1001:
                        resultCode = 202;
                        level = 24;
                        break;
                    case -1000:
                        resultCode = 201;
                        level = 24;
                        break;
                    default:
                        useGuestName();
                        resultCode = 198;
                        level = GameController.getLayoutId();
                }

                MenuScreen.showMessage(level, 0);
            }
        }
    }

    /**
     * Fetches the top 5 scores and then the player's own entry with arguments -1 and 1. Only when
     * both streams arrive does it push a state and switch the screen to the score view; otherwise
     * it shows message 238.
     */
    private static void loadRecords()
    {
        int j = 0;

        GameCanvas.wasTimerActive = false;

        DataInputStream topScores = HighScoreClient.getHighScore(0, 5, null);

        if (topScores != null) {
            topScoreTable.read(topScores);

            DataInputStream ownScore = HighScoreClient.getHighScore(-1, 1, null);

            if (ownScore != null) {
                ownScoreTable.read(ownScore);

                // Pre-increments the stack top before storing, so stackTop always points at the
                // newest entry.
                GameController.stackTop += 1; GameController.stateStack[GameController.stackTop] = GameController.sequenceData[0];

                GameCanvas.currentState.setState(46);
                GameCanvas.setupText(4, GameCanvas.screenWidth >> 3, 215, -1);

                BaseCanvas.clearSoftKeys();
                BaseCanvas.setSoftKey(0, 1);
                return;
            }
            j = 238;
        } else {
            j = 238;
        }resultCode = j;

        MenuScreen.showMessage(GameController.communityStage, 0);
    }

    private static void submitResult(int score)
    {
        // A negative return from addHighScore reports failure (217); zero or more reports success
        // (218).
        if (HighScoreClient.addHighScore(score, null, null, null) < 0) {
            resultCode = 217;
        } else {
            resultCode = 218;
        }
        MenuScreen.showMessage(0, 1);
    }
}
