// Stand-in for the game client, which can't be had here: a small window that says it is
// the stand-in and which version it is (client_version.txt, put in its jar by stubs/server/run).
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class StandInClient {
    public static void main(String[] args) throws Exception {
        String version = new String(StandInClient.class.getResourceAsStream("/client_version.txt").readAllBytes()).trim();
        JFrame frame = new JFrame("Stand-in game client");
        frame.add(new JLabel("Stand-in game client, version " + version, SwingConstants.CENTER));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(320, 120);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
