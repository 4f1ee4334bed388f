package demo;

/**
 * A small calculator for the listing example.
 *
 * @req the calculator adds numbers
 */
public class Calc {

  /** the number of additions made */
  private int m_count = 0;

  /**
   * Adds three numbers.
   *
   * @param firstNumber the first number
   * @param secondNumber the second number
   * @param thirdNumber the third number
   * @return the sum
   * @req the sum of three numbers is their total
   */
  public int addThreeNumbersTogether(int firstNumber, int secondNumber, int thirdNumber) {
    m_count++;
    return firstNumber + secondNumber + thirdNumber;
  }

  /**
   * @return the number of additions made
   */
  public int getCount() {
    return m_count;
  }
}
